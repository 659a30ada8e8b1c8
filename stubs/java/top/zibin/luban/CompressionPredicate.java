/*
 * Stand-in for top.zibin.luban (Luban image compression, not served by Maven Central).
 * Own code with only the members this app uses.
 */
package top.zibin.luban;

/**
 * 决定某个路径的图片是否需要压缩；返回 false 时原样返回该文件
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
