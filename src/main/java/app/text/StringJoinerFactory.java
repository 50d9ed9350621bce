package app.text;

import java.util.StringJoiner;

/**
 * 字符拼接工厂
 */
public final class StringJoinerFactory {

    /**
     * 创建工厂方法 创建器
     * @param delimiter 分隔符
     * @param prefix Head字段
     * @param suffix Tail字段
     * @return StringJoiner
     */
    public static StringJoiner newJoiner(
            final CharSequence delimiter,
            final CharSequence prefix,
            final CharSequence suffix) {

        return new StringJoiner(delimiter,prefix,suffix);
    }
}
