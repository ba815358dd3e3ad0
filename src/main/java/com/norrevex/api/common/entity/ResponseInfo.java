/*
 * Serializable status block that goes with every response. It carries a result code, an optional
 * id, a user message, a system message and an optional set of constraint details. The result code
 * is held as a String filled from ResultCodeType.name(), and it defaults to Ok. The static
 * getInstance overloads are shortcuts that all end in the four-argument constructor.
 */
package com.norrevex.api.common.entity;

import com.norrevex.api.common.constants.ResultCodeType;

import java.io.Serializable;
import java.util.Set;

public class ResponseInfo implements Serializable {
    /**
     * Defaults to "Ok", so the no-arg constructor and bean deserialization start as a success.
     */
    private String resultCode = ResultCodeType.Ok.name();
    private String id;
    private String message;
    private String systemMessage;
    private Set<ConstraintInfo> constraints;

    public ResponseInfo() {
    }

    public ResponseInfo(String resultCode, String id, String message, String systemMessage) {
        this.resultCode = resultCode;
        this.id = id;
        this.message = message;
        this.systemMessage = systemMessage;
    }

    public static ResponseInfo getInstance(){
        return getInstance(ResultCodeType.Ok.name(), null, null);
    }

    /**
     * The one text goes into both message and systemMessage.
     */
    public static ResponseInfo getInstance(String massage){
        return getInstance(ResultCodeType.Ok.name(), massage, massage);
    }

    public static ResponseInfo getInstance(ResultCodeType resultCode){
        return getInstance(resultCode.name(), null, null);
    }

    public static ResponseInfo getInstance(String message, String systemMessage){
        return getInstance(ResultCodeType.Ok.name(), message, systemMessage);
    }

    /**
     * Argument order is (resultCode, message, systemMessage); id stays null.
     */
    public static ResponseInfo getInstance(String resultCode, String message, String systemMessage){
        return new ResponseInfo(resultCode, null, message, systemMessage);
    }

    /**
     * Unlike the three-String overload, id comes first here: (id, resultCode, message,
     * systemMessage).
     */
    public static ResponseInfo getInstance(String id, String resultCode, String message, String systemMessage){
        return new ResponseInfo(resultCode, id, message, systemMessage);
    }

    /**
     * Same as the four-String overload, with the constraint set added. That set is stored as
     * given, and null leaves it null.
     */
    public static ResponseInfo getInstance(String id, String resultCode, String message, String systemMessage, Set<ConstraintInfo> constraints){
        ResponseInfo responseInfo = new ResponseInfo(resultCode, id, message, systemMessage);
        responseInfo.setConstraints(constraints);
        return responseInfo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public Set<ConstraintInfo> getConstraints() {
        return constraints;
    }

    public void setConstraints(Set<ConstraintInfo> constraints) {
        this.constraints = constraints;
    }
}
