/*
 * Byte values of the device frame protocol used by KaercherCmd, CmdUtil and the response resolver:
 * frame start and end markers, command types, address-length codes, the direction bit, attribute
 * codes, product type, return codes, and timer action and mode codes. The values are plain statics
 * grouped in nested classes so a caller can statically import one group, as BaseResponseResolver
 * does with CmdType and KaercherCmd with AddrType.
 */
package cn.aldevia.kaichi.protocol;

public final class CmdConstant {
    /**
     * First byte of every frame; KaercherCmdBuffer.HEADER holds the same value as the unsigned int
     * 170, so a change here must be matched there.
     */
    public static final byte D_DATA_HEADER = (byte) 0xAA;
    /**
     * Last byte of every frame, equal to KaercherCmdBuffer.TAIL (85); toBytes writes it and
     * matchTail checks for it.
     */
    public static final byte D_DATA_END = 0x55;

    /**
     * Command types share the cmd field's high byte with the direction bit in bit 7, so each value
     * here must stay within 0x00 to 0x7F.
     */
    public static final class CmdType {

        /**
         * Dispatched to handleRequestAttrResponse by BaseResponseResolver, which handles only
         * this, report state, control, sync time, get timer and create timer.
         */
        public static final byte D_CMD_TYPE_REQUEST_ATTR = 0x01;
        /** 上报状态指令 */
        public static final byte D_CMD_TYPE_REPORT_STATE = 0x02;
        /** 控制指令 */
        public static final byte D_CMD_TYPE_CONTROL = 0x03;
        /** 设置/查询时间指令 */
        public static final byte D_CMD_TYPE_SYNC_TIME = 0x20;
        /** 设备主动同步时间请求 */
        public static final byte D_CMD_TYPE_SYNC_TIME_REQUEST = 0x21;
        /** 获取定时器指令 */
        public static final byte D_CMD_TYPE_GET_TIMER = 0x30;
        /** 创建定时器指令 */
        public static final byte D_CMD_TYPE_CREATE_TIMER = 0x31;
        /** 更新定时器指令 */
        public static final byte D_CMD_TYPE_UPDATE_TIMER = 0x32;
        /** 删除定时器指令 */
        public static final byte D_CMD_TYPE_DELETE_TIMER = 0x33;
    }


    /**
     * 尾部信息使用类型
     */
    public static final class AddrType {
        /** 尾部信息无 */
        public static final byte D_ADDR_TYPE_NONE = 0x00;

        /** 尾部信息1Byte */
        public static final byte D_ADDR_TYPE_1BYTE = 0x01;

        /** 尾部信息2Byte */
        public static final byte D_ADDR_TYPE_2BYTE = 0x02;

        /** 尾部信息4Byte */
        public static final byte D_ADDR_TYPE_4BYTE = 0x03;

        /** 尾部信息6Byte */
        public static final byte D_ADDR_TYPE_6BYTE = 0x04;

        /** 尾部信息8Byte */
        public static final byte D_ADDR_TYPE_8BYTE = 0x05;

        /** 尾部信息16Byte */
        public static final byte D_ADDR_TYPE_16BYTE = 0x06;
    }

    /**
     * 命令方向
     */
    public static final class CmdDirection {
        /** 0：命令请求 */
        public static final byte D_CMD_DIR_REQUEST = 0x00;
        /** 1：命令响应 */
        public static final byte D_CMD_DIR_RESPONSE = 0x01;
    }

    /**
     * 协议获取/设置属性码
     */
    public static final class DeviceAttrCode {
        /** 设备支持的协议版本列表 */
        public static final byte D_ATTR_TYPE_PROTOCOL = 0x00;
        /** 获取设备的产品ID */
        public static final byte D_ATTR_TYPE_PRODUCT_ID = 0x01;
        /** 获取设备的产品类型 */
        public static final byte D_ATTR_TYPE_PRODUCT_TYPE = 0x02;
        /** 获取设备的固件版本 */
        public static final byte D_ATTR_TYPE_FIRMWARE_VERSION = 0x03;
        /** 设备MAC地址 */
        public static final byte D_ATTR_TYPE_DEVICE_MAC = 0x04;
        /** 设备在服务器上分配的通信地址 */
        public static final byte D_ATTR_TYPE_DEVICE_ADDRESS = 0x05;
        /** 设备名称 */
        public static final byte D_ATTR_TYPE_DEVICE_NAME = 0x06;
    }

    /**
     * 产品类型
     */
    public static final class ProductType {
        /** 空气净化器，0x0480 */
        public static final short D_PRODUCT_TYPE_AIR_FILTER = 0x0480;
    }


    /**
     * 返回码
     */
    public static final class ReturnCode {
        /** 成功 */
        public static final byte D_RETURN_CODE_SUCCESS = 0x00;
        /** 失败 */
        public static final byte D_RETURN_CODE_FAIL = 0x01;
    }


    /**
     * 动作码
     */
    public static final class TimerActionCode {
        /** 0：关机动作 */
        public static final byte D_TIMER_ACTION_CODE_POWER_OFF = 0x00;
        /** 1：开机动作 */
        public static final byte D_TIMER_ACTION_CODE_POWER_ON = 0x01;
    }

    /**
     * 定时模式
     */
    public static final class TimerCode {
        /** 使能/取消使能控制，长度不可变1Byte */
        public static final byte D_TIMER_CODE_ENABLE = 0x00;
        /** 单次定时，按周来定，指定Delta Time */
        public static final byte D_TIMER_CODE_ONE_TIME_WEEK = 0x01;
        /** 单次定时，按天来定，指定Delta Time */
        public static final byte D_TIMER_CODE_ONE_TIME_DATE = 0x02;
        /** 循环定时，按周来定 */
        public static final byte D_TIMER_CODE_RECYCLE_WEEK = 0x03;
    }

    /**
     * 返回码
     */
    public static final class CreateTimerReturnCode {
        /** 0：建立成功 */
        public static final byte D_CREATE_TIMER_RETURN_CODE_SUCCESS = 0x00;
        /** 1：超出最大定时量 */
        public static final byte D_CREATE_TIMER_RETURN_CODE_FULL = 0x01;
        /** 2：定时信息已经存在 */
        public static final byte D_CREATE_TIMER_RETURN_CODE_EXIST = 0x02;
        /** 3：建立失败 */
        public static final byte D_CREATE_TIMER_RETURN_CODE_FAIL = 0x03;
    }
}
