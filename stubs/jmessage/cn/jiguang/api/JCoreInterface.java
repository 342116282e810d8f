// Stand-in for JCore's JCoreInterface: only the report time (now, in seconds).
package cn.jiguang.api;

public class JCoreInterface {
    public static long getReportTime() { return System.currentTimeMillis() / 1000L; }
}
