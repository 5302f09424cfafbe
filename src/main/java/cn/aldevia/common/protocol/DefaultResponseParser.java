/*
 * Identity parser: the response command itself becomes the parsed result.
 */
package cn.aldevia.common.protocol;

public class DefaultResponseParser implements ResponseParser<Cmd> {
    @Override
    public Cmd parse(Cmd response){
        return response;
    }
}
