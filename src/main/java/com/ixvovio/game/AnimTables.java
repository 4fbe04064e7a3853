/*
 * Constant lookup tables for the game's images, animation frames and sounds. Each image, sound and
 * frame is identified by a number that is used as the index into these tables.
 */
package com.ixvovio.game;

public class AnimTables
{
    // 资源个数，下标为资源类型，1为图片 /<id>.png
    public static final int[] resourceCounts = { 0, 54 };

    // 每张图片一个字节：0x02 从Jar读取，0x04 初始化时加载；未使用的图片只标记0x02
    public static final byte[] resourceFlags = { 2, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                                                 6, 6, 6, 6, 6, 6, 6, 2, 2, 2,
                                                 2, 2, 6, 6, 6, 6, 6, 6, 6, 6,
                                                 2, 6, 6, 6, 6, 2, 6, 6, 6, 6,
                                                 6, 6, 6, 6, 2, 2, 2, 2, 2, 6,
                                                 6, 6, 6, 6 };

    // 城市标记的帧序列（图片10，3帧）
    public static final int[] frameTable = { 0, 1, 2, 1 };

    // 菜单声音与游戏声音 /<id>.mid，及其时长（毫秒）
    public static final int[] menuSounds = { 0 };
    public static final int[] menuSoundParams = { 3000 };
    /**
     * Each sound array has a companion params array of the same length. Entry i of the params
     * array is the duration of sound i, so the 12 game sounds have 12 durations.
     */
    public static final int[] gameSounds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    public static final int[] gameSoundParams = { 1000, 1000, 1000, 1000, 1000, 1000,
                                                  1000, 1000, 500, 500, 500, 500 };
}
