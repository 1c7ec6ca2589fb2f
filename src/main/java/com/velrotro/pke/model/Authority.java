/*
 * Plain data holder for an owner-to-sub-user authorisation: the owner's bound phone, the phone
 * granted access, the sub-user's new password, a security question with its answer, and whether
 * access is granted. Every field is read and written through a getter and setter with no checks,
 * so nulls and empty strings pass through unchanged.
 */
package com.velrotro.pke.model;

/**
 * 权限类
 */
public class Authority {
	private String carPhone; // 车绑定的车主手机
	private String ownerPhone; // 授权给子用户的手机号
	private String newPswString; // 子用户设置的新密码
	/**
	 * The question is stored as an int code, so callers must agree on which number means which
	 * question.
	 */
	private int securityQuiz; // 安全问题
	private String securityAnsw; // 安全问题答案
	/**
	 * Being a primitive boolean, this is false until setHasAuthority is called.
	 */
	private boolean hasAuthority; // 是否有权限操作车

	public String getCarPhone() {
		return carPhone;
	}

	public void setCarPhone(String carPhone) {
		this.carPhone = carPhone;
	}

	public String getNewPswString() {
		return newPswString;
	}

	public void setNewPswString(String newPswString) {
		this.newPswString = newPswString;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public int getSecurityQuiz() {
		return securityQuiz;
	}

	public void setSecurityQuiz(int securityQuiz) {
		this.securityQuiz = securityQuiz;
	}

	public String getSecurityAnsw() {
		return securityAnsw;
	}

	public void setSecurityAnsw(String securityAnsw) {
		this.securityAnsw = securityAnsw;
	}

	public boolean isHasAuthority() {
		return hasAuthority;
	}

	public void setHasAuthority(boolean hasAuthority) {
		this.hasAuthority = hasAuthority;
	}

}
