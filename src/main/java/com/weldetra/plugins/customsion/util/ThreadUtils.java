/*
 * Runs tasks on one shared pool of ten threads with a queue of 256; when the queue is full, the
 * oldest waiting task is silently dropped to make room.
 */
package com.weldetra.plugins.customsion.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public  class ThreadUtils  {

    /**
     * Core and maximum are both 10, so the 100 ms keep-alive ends no thread unless core timeout is
     * enabled.
     */
    static ThreadPoolExecutor executor=new ThreadPoolExecutor(10, // 核心线程数
            10 , // 最大线程数
            100, // 存活时间
            TimeUnit.MILLISECONDS, // 时间单位
            new LinkedBlockingQueue<Runnable>( 256 ), // 存放任务的队列，注意这个队列只是用来存runnable的，上面的maximumPoolSize是用来创建线程的
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static void exec(Runnable runnable){
      executor.execute(runnable);
    }
}
