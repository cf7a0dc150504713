package com.game.player;

//带标签的计数
public final class LabelledCount {
    /**
     * Fields are package-private with no methods; callers in this package set them directly.
     */
    String label; //标签
    int count; //数量 
}
