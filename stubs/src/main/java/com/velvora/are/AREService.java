/*
 * 替身（stand-in）：厂商运行时的服务接口，仅含 TransServices 实现的成员。
 */
package com.velvora.are;

public interface AREService {
	String getServiceDescribe();

	String getServiceId();

	String getServiceProvider();

	String getServiceVersion();

	void init() throws AREException;

	void shutdown();
}
