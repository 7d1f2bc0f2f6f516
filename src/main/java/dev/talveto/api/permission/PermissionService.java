package dev.talveto.api.permission;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * 权限服务：按组管理权限与玩家元数据。
 */
public interface PermissionService {

    /**
     * 检查玩家是否拥有指定权限节点。
     *
     * @param player 服务器玩家
     * @param node   权限节点（如 {@code "myplugin.use"}）
     * @return 拥有返回 true
     */
    boolean has(ServerPlayer player, String node);

    /**
     * 检查命令来源（玩家或控制台）是否拥有指定权限。
     *
     * @param source 命令来源
     * @param node   权限节点
     * @return 拥有返回 true
     */
    boolean has(CommandSourceStack source, String node);

    /**
     * 按玩家 UUID 检查权限（玩家不一定在线时使用）。
     *
     * @param playerId 玩家 UUID
     * @param node     权限节点
     * @return 拥有返回 true
     */
    boolean has(UUID playerId, String node);

    /**
     * 给玩家单独添加权限。
     *
     * @param playerId 玩家 UUID
     * @param node     权限节点
     */
    void addUserPermission(UUID playerId, String node);

    /**
     * 移除玩家单独权限。
     *
     * @param playerId 玩家 UUID
     * @param node     权限节点
     */
    void removeUserPermission(UUID playerId, String node);

    /**
     * 设置玩家主组。
     *
     * @param playerId 玩家 UUID
     * @param group    组名
     */
    void setGroup(UUID playerId, String group);

    /**
     * 获取玩家主组。
     *
     * @param playerId 玩家 UUID
     * @return 主组名
     */
    String primaryGroup(UUID playerId);

    /**
     * 获取玩家所属的所有组。
     *
     * @param playerId 玩家 UUID
     * @return 组名集合
     */
    Set<String> groups(UUID playerId);

    /**
     * 读取玩家整型 meta。
     *
     * @param playerId 玩家 UUID
     * @param key      meta 键（如 {@code "max-homes"}）
     * @param defaultValue 默认值
     * @return 解析后的值
     */
    int metaInt(UUID playerId, String key, int defaultValue);

    /**
     * 读取前缀字符串。
     *
     * @param playerId 玩家 UUID
     * @return 前缀
     */
    String prefix(UUID playerId);

    /**
     * 读取后缀字符串。
     *
     * @param playerId 玩家 UUID
     * @return 后缀
     */
    String suffix(UUID playerId);

    /** Checks if {@code playerId} belongs to {@code group}. */
    boolean inGroup(UUID playerId, String group);
}
