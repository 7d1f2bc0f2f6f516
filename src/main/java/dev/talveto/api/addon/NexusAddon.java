package dev.talveto.api.addon;

import dev.talveto.api.NexusAPI;

/**
 * 扩展入口接口。通过 {@code fabric.mod.json} 的 {@code entrypoints} 在
 * {@code talveto:addon} 键下声明实现类，TalveTo 会在服务器启动完毕后
 * 调用 {@link #onNexusReady(NexusAPI)}。
 *
 * <h3>声明方式</h3>
 * <pre>{@code
 * // fabric.mod.json 的 entrypoints 节点：
 * {
 *   "entrypoints": {
 *     "talveto:addon": ["com.example.myaddon.NexusLoginAddon"]
 *   }
 * }
 * }</pre>
 *
 * <h3>实现示例</h3>
 * <pre>{@code
 * public class NexusLoginAddon implements NexusAddon {
 *     @Override
 *     public void onNexusReady(NexusAPI api) {
 *         // 注册自定义事件监听
 *         NexusHooks.INSTANCE.onJoin(player -> { ... });
 *         NexusHooks.INSTANCE.onQuit(player -> { ... });
 *     }
 * }
 * }</pre>
 */
@FunctionalInterface
public interface NexusAddon {

    /**
     * TalveTo 已启动完毕，各服务均可调用。
     *
     * @param api NexusAPI 门脸实例
     */
    void onNexusReady(NexusAPI api);
}
