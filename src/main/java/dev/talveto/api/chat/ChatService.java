package dev.talveto.api.chat;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 聊天服务：聊天格式、禁言、敏感词过滤。
 */
public interface ChatService {

    /**
     * 格式化聊天消息内容（不发送）。
     *
     * @param player  发送玩家
     * @param message 消息文本
     * @return 格式化后的 Component
     */
    Component format(ServerPlayer player, String message);

    /**
     * 检查玩家是否被禁言。
     *
     * @param playerId 玩家 UUID
     * @return true 表示该玩家已被禁言
     */
    boolean isMuted(UUID playerId);

    /**
     * 禁言玩家。
     *
     * @param playerId 玩家 UUID
     * @param untilEpochMs 解禁时刻（毫秒时间戳），0 或负数表示永久
     * @param reason       禁言原因
     */
    void mute(UUID playerId, long untilEpochMs, String reason);

    /**
     * 解除玩家禁言。
     *
     * @param playerId 玩家 UUID
     */
    void unmute(UUID playerId);

    /**
     * 敏感词过滤。
     *
     * @param input 输入文本
     * @return true 表示文本命中过滤
     */
    boolean isFiltered(String input);
}
