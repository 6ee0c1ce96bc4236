// 替代 xUtils 2 (com.lidroid.xutils) 的 DbException，按本项目调用方的用法编写。
package com.lidroid.xutils.exception;

/** 数据库操作出错（受检异常） */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
