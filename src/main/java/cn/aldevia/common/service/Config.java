package cn.aldevia.common.service;

public class Config {

    // 每次 刷新token 尝试的失败重试次数
    public static int REFRESH_TOKRN_RETRY = 5;
    
    // 获取 刷新token 接口失败后，在下次重试前等待的时间
    public static int REFRESH_TOKRN_RETRY_INTERVAL = 1;
}
