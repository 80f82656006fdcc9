/*
 * Storage contract for raw log lines: append one, read all back, and clear everything.
 */
package app.boot;

import java.util.List;

public interface LogStore {
    /** 追加一条原始记录 */
    void append2(String log);

    /** 返回所有已持久化记录，若文件为空或读取异常则返回 null */
    List<String> readAll();

    /** 删除持久化文件 */
    void clear();
}
