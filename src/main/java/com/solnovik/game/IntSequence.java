package com.solnovik.game;

/**
 * 整型序列
 */
public final class IntSequence {
    //斗地主
    private int index;    //序列当前指向
    private int[] values;       //操作的整数序列

    /**
     * 构造整数序列对象
     *
     * @param ss 指定整数序列的值
     */
    public IntSequence(int[] ss) {
        values = ss;
        index=0;
    }

    /**
     * 得到该整数序列当前指向的整数
     *
     * @return 队列当前指向的那个整数，越界或为空时返回 -1
     */
    public final int getCurrent() {
        // Returns -1 for null or out of range, so -1 stored as a value cannot be told apart.
        if (values != null&&index<values.length) {
            return values[index];
        }
        return -1;
    }

    /**
     * 序列指向下一个
     */
    public final void advance() {
        if (values != null && values.length > 0) {
            // Stops at the last element instead of wrapping; an empty array keeps index 0.
            index = ++index < values.length ? index : values.length-1;
        }
    }

    /**
     * 将序列设定为最开始指向
     */
    public final void reset() {
        index = 0;
    }

    /**
     * 判断序列中是否包含指定整数
     *
     * @return 是否存在该元素
     */
    public final boolean contains(int value) {
        int i = 0;
        boolean _exist = false;
        // Throws if values is null, unlike the other methods here.
        while (i < values.length) {
            if (values[i] == value) {
                _exist = true;
                break;
            }
            i++;
        }
        return _exist;
    }

    /**
     * 向该整数序列插入一个整数
     *
     * @param insPos    插入到该值之后，为 -1 时插入首项，找不到时插入尾部
     * @param targetNum 要插入的目标整数
     */
    public final void insertAfter(int insPos, int targetNum) {
        if (values != null) {
            int[] temps = new int[values.length + 1];
            boolean isInserted = false;

            for (int i = 0; i < temps.length; i++) {
                if (insPos == -1 && i == 0) {  //插入首项
                    temps[i] = targetNum;
                    isInserted = true;
                } else if (i - (isInserted ? 1 : 0) < values.length) {
                    temps[i] = values[i - (isInserted ? 1 : 0)];

                    // Inserts after the first element equal to insPos, e.g. [1,2,3] with insPos 2
                    // and 9 gives [1,2,9,3].
                    if (!isInserted && values[i] == insPos) {
                        temps[i + 1] = targetNum;
                        i++;

                        isInserted = true;
                    }
                } else {                //插入尾部
                    temps[i] = targetNum;
                }
            }

            values = temps;
        } else {
            // A null sequence becomes the single targetNum.
            values = new int[] {targetNum};
        }
    }

    /**
     * 判断该序列是否指向最后一个元素
     *
     * @return 是否指向最后一个元素
     */
    public final boolean isLast() {
        // Compares positions, so a repeated last value does not read as last early; an empty
        // sequence reads as last.
        return index >= values.length - 1;
    }
}
