/*
 * Groups integer codes into nested classes of constants: Message_Type identifies kinds of pushed
 * messages, and AuthenticationType gives the required authentication level.
 */
package com.dratenex.ygsj.utils;

public class EnumUtil {

    //消息类型标识
    public static class Message_Type {
        /**
         * 用户关注公益机构的最新公益工作
         */
        public static Integer 用户关注公益机构的公益工作 = 31;

        /**
         * 用户关注公益机构的最新活动通知
         */
        public static Integer 用户关注公益机构的活动通知 = 32;

        /**
         * 用户关注公益机构的最新紧急通知
         */
        public static Integer 用户关注公益机构的紧急通知 = 33;

        /**
         * 用户关注公益机构的捐赠信息
         */
        public static Integer 用户关注公益机构的捐赠信息 = 34;

        /**
         * 工作确认通知
         */
        public static Integer 工作确认通知 = 41;

        /**
         * 用户收取申请加好友消息
         */
        public static Integer 用户收取申请加好友消息 = 61;

        /**
         * 用户加好友验证结果消息
         */
        public static Integer 用户加好友验证结果消息 = 62;
    }

    //用户认证信息
    public static class AuthenticationType {

        /**
         * Levels run from 0, meaning no authentication, through 1 for ordinary authentication, to
         * 2 for real-time authentication.
         */
        public static Integer 不认证 = 0;

        public static Integer 普通认证 = 1;

        public static Integer 实时认证 = 2;
    }
}
