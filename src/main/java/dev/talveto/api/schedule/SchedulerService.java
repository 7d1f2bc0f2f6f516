package dev.talveto.api.schedule;

import java.util.UUID;

/**
 * 统一任务调度。
 */
public interface SchedulerService {

    /** N 个 tick 后执行一次。 */
    void runLater(int ticks, Runnable task);

    /** 每 period 个 tick 执行一次（首次延迟 delay）。 */
    void runRepeating(int delayTicks, int periodTicks, Runnable task);

    /** 绑定到 owner 的延迟任务，可通过 cancel(owner) 取消。 */
    void runLater(UUID owner, int ticks, Runnable task);

    /** 取消该 owner 绑定的所有任务。 */
    void cancel(UUID owner);
}
