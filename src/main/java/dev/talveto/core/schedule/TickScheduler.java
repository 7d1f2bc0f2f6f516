/*
 * Tick-driven scheduler. Each task holds a countdown that tick() lowers by one per call. In one
 * pass over the list, tick() collects tasks whose countdown has reached zero, resets repeating
 * tasks so they run again one period later, removes one-shot ones, and then runs everything it
 * collected. Only one-shot tasks carry an owner, which cancel uses.
 */
package dev.talveto.core.schedule;

import dev.talveto.TalveTo;
import dev.talveto.api.schedule.SchedulerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

/**
 * 基于服务端 tick 的定时任务实现。
 */
public final class TickScheduler implements SchedulerService {

    /**
     * The copy-on-write list gives tick() a snapshot iterator. Removing tasks during the scan, or
     * scheduling and cancelling from inside a running task, therefore does not disturb the loop.
     */
    private final List<Task> tasks = new CopyOnWriteArrayList<>();

    @Override
    public void runLater(int ticks, Runnable task) {
        runLater(null, ticks, task);
    }

    @Override
    public void runLater(UUID owner, int ticks, Runnable task) {
        // A negative delay is clamped to 0. runLater(2) decrements on the first and second tick
        // calls and runs on the third, while a delay of 0 runs on the next call.
        tasks.add(new Task(owner, Math.max(0, ticks), 0, task, false));
    }

    @Override
    public void runRepeating(int delayTicks, int periodTicks, Runnable task) {
        // The period has a floor of 1. Repeating tasks are stored with a null owner, so
        // cancel(owner) never removes them.
        tasks.add(new Task(null, Math.max(0, delayTicks), Math.max(1, periodTicks), task, true));
    }

    @Override
    public void cancel(UUID owner) {
        // A null owner returns at once, so tasks scheduled without an owner cannot be removed in
        // bulk.
        if (owner == null) return;
        tasks.removeIf(t -> owner.equals(t.owner));
    }

    /** 每个服务端 tick 调用一次；到期的一次性任务在执行前移出列表。 */
    public void tick(MinecraftServer server) {
        Iterator<Task> it = tasks.iterator();
        List<Task> due = new ArrayList<>();
        while (it.hasNext()) {
            Task t = it.next();
            if (t.delay > 0) {
                t.delay--;
                continue;
            }
            due.add(t);
            if (t.repeat) {
                // This tick is the first of the period, so a period of 2 runs every second tick.
                t.delay = t.period - 1;
            } else {
                tasks.remove(t);
            }
        }
        // Tasks run only after the scan, so work they schedule waits at least until the next tick.
        // Each run is wrapped so that an exception is logged and the remaining due tasks still
        // run.
        for (Task t : due) {
            try {
                t.run.run();
            } catch (Exception e) {
                TalveTo.LOGGER.error("定时任务执行失败", e);
            }
        }
    }

    private static final class Task {
        final UUID owner;
        int delay;
        final int period;
        final Runnable run;
        final boolean repeat;

        Task(UUID owner, int delay, int period, Runnable run, boolean repeat) {
            this.owner = owner;
            this.delay = delay;
            this.period = period;
            this.run = run;
            this.repeat = repeat;
        }
    }
}
