/*
 * Response envelope for the API: a numeric state, a message, cause text, typed data and a map of
 * extra variables. It starts in the success state, so callers only change the state on failure.
 */
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 接口响应结果
 */
public class APIResult<T> {
	private int state = StateEnum.SUCCESS.getCode();
	private String message;
	private String cause;
	private T data;
	/**
	 * Created up front so addVariable works on a fresh result; the tests read the captcha
	 * requestId from this map.
	 */
	private Map<String, Object> variables = new HashMap<String, Object>();

	public boolean isSuccess() {
		return StateEnum.SUCCESS.getCode() == state;
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	@Override
	public String toString() {
		// Leaves out variables, so logging a result does not show them.
		return "APIResult[state=" + state + ", message=" + message + ", cause=" + cause + ", data=" + data + "]";
	}
}
