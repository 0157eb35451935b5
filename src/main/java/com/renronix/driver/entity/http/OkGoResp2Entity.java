/*
 * A response body with four public string fields and no typed payload.
 */
package com.renronix.driver.entity.http;

import java.io.Serializable;

public class OkGoResp2Entity implements Serializable {
    public String code;
    public String msg;
    public String message;
    public String result;


    /**
     * Copies code, msg, message and result into a raw OkGoRespEntity, whose data field stays null.
     */
    public OkGoRespEntity toPdaRespBean() {
        OkGoRespEntity pdaRespBean = new OkGoRespEntity();
        pdaRespBean.code = code;
        pdaRespBean.msg = msg;
        pdaRespBean.message = message;
        pdaRespBean.result = result;
        return pdaRespBean;
    }
}
