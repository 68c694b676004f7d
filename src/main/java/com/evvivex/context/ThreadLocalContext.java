/*
 * Gives each thread its own context, created on first use, holding a random UUID fixed at creation
 * and a main-thread identifier that this class only reads.
 */
package com.evvivex.context;

import java.util.UUID;

/**
 * 线程上下文，每个线程一个实例，首次使用时创建
 */
public class ThreadLocalContext {

	/**
	 * CONTEXT is private, so only this class could remove an entry, and it never does; the UUID
	 * therefore stays the same for the thread's whole life.
	 */
	private static final ThreadLocal<ThreadLocalContext> CONTEXT = ThreadLocal.withInitial(ThreadLocalContext::new);

	/** 当前线程的唯一标识 */
	private final String threadUUID = UUID.randomUUID().toString();

	/** 记录的主线程标识，未记录时为null */
	private String mainThread;

	/** 获取当前线程的上下文 */
	public static ThreadLocalContext get() {
		return CONTEXT.get();
	}

	/** 获取当前线程的唯一标识 */
	public String getThreadUUID() {
		return threadUUID;
	}

	/** 获取主线程标识 */
	public String getMainThread() {
		return mainThread;
	}
}
