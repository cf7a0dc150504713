/*
 * Classifies a played hand into a card pattern, or reports that it is none. parse branches first
 * on card count and then repeatedly pulls same-rank groups out with CardRules.findLargestGroup and
 * removeCards. It checks runs with CardRules.asStraight, which covers straights, pair runs and
 * planes. A match yields a CardType whose fields are final and whose main cards and kickers are
 * stored after CardRules.sortDescending. Every unmatched hand ends in null. of lets callers pass a
 * Vector instead of an array, and getRank reads the rank of the first main card after sorting.
 */
package com.solnovik.game;

import android.util.Log;

import java.util.Vector;

/**
 * 牌型分析类，代表一手牌的分析结果。
 *
 * kind 的取值：1 普通  2 炸弹  3 王炸
 * patternType 的取值：1 王炸  2 炸弹  3 单张  4 对子  5 三张  6 三带
 *   7 顺子  8 连对  9 飞机  10 飞机带牌  11 四带
 */
public final class CardType {
    /** 牌型大类，取值见类注释 */
    public final int kind;
    /** 本手牌的主牌 */
    public final Card[] cards;
    /** 具体牌型，取值见类注释 */
    public final int patternType;
    //每组带牌的张数（1 为单张，2 为对子），无带牌时为 0
    public final int kickerSize;
    //带牌的组数，无带牌时为 0
    public final int subGroups;
    //带牌，无带牌时为 null
    public final Card[] kickers;

    /**
     * Used for hands without kickers; type is stored as kind and patternType is set separately,
     * e.g. a bomb is kind 2 with patternType 2.
     */
    private CardType(int type, int patternType, Card[] allCards) {
        this.kind=type;
        this.cards = CardRules.sortDescending(allCards);
        this.patternType=patternType;
        this.kickerSize=0;
        this.subGroups=0;
        this.kickers=null;
    }
    /**
     * Used for 6 trio-with, 10 plane-with and 11 four-with; e.g. a trio with a pair gives
     * kickerSize 2 and subGroups 1.
     */
    private CardType(int type,Card[] allCards,int kickerSize, int subGroups, Card[] kickers) {
        // Always kind 1 (normal); the type argument is stored as patternType.
        this.kind=1;
        this.cards = CardRules.sortDescending(allCards);
        this.patternType=type;
        this.kickerSize=kickerSize;
        this.subGroups=subGroups;
        this.kickers = CardRules.sortDescending(kickers);
    }

    //传入Vector<Card>，获取牌型类（参考parse）
    public static CardType of(Vector cardVector){
        CardType cardType=null;
        // A null or empty vector returns null without calling parse; any element that is not a
        // Card makes copyInto throw ArrayStoreException.
        if (cardVector!= null && cardVector.size()!= 0) {
            Card[] cardArray = new Card[cardVector.size()];
            cardVector.copyInto(cardArray);

            cardType=parse(cardArray);
        }
        return cardType;
    }

    //传入一组牌，获取牌型类，不成牌型时返回 null
    public static CardType parse(Card[] cards) {
        if (cards == null || cards.length == 0) return null;

        if (cards.length == 1) {//单张
            return new CardType(1, 3, cards);

        }
        else if (cards.length == 2) {//对子/王炸
            // Both ranks at 13 or above are tested before the equal-rank test, so such a pair is
            // always kind 3 even when the ranks match.
            if(cards[0].rank>=13&&cards[1].rank>=13)//王炸
            {
                return new CardType(3, 1, cards);

            }
            if (cards[0].rank == cards[1].rank)
            {
                return new CardType(1, 4, cards);
            }

        }
        else if(cards.length == 3){//三张
            if (cards[0].rank == cards[1].rank && cards[0].rank == cards[2].rank)
        {
            return new CardType(1, 5, cards);
        }
        }
        else if(cards.length==4) {//三带一/炸弹
            // The returned group decides the result: 3 cards give trio-with-one, 4 give a bomb,
            // and anything else falls through to null.
            Card[] big = CardRules.findLargestGroup(cards);

            if (big != null) {
                Card[] res=null;
                if (big.length==3)//找到了三张
                {
                    //得到剩余的牌
                    res = CardRules.removeCards(cards, big);
                    // The kicker is the one card left after removing the trio.
                    return new CardType(6, big, 1, 1, res);

                }
                if (big.length==4)//找到了炸弹(四张)
                {
                    return new CardType(2, 2, big);

                }
            }
        }
        else{//五张及以上
            //找出张数最多的同点数牌组
            Card[] big = CardRules.findLargestGroup(cards);

            // With no group returned, only a straight is tried, and asStraight has to yield at
            // least 5 cards.
            if (big == null) {
                //没有同点数牌组时判断是否为顺子
                Card[] straight = CardRules.asStraight(cards);

                if (straight != null && straight.length >= 5) {
                    // The result of asStraight is stored, not the input array.
                    return new CardType(1, 7, straight);
                }
            }
            else{
                if(big.length == 4) {//包含四张牌

                    // The two other cards are taken as two single kickers whatever their ranks.
                    if(cards.length == 6) {//四带两单
                        Card[] res1 = CardRules.removeCards(cards, big);
                        return new CardType(11, big, 1, 2, res1);

                    }
                    // The four leftover cards have to split into two groups of 2; e.g. 7777 33 99
                    // gives kickerSize 2 and subGroups 2, and the kickers hold all four cards.
                    if(cards.length == 8) {//四带两对
                        Card[] res1 = CardRules.removeCards(cards, big);
                        Card[] big1 = CardRules.findLargestGroup(res1);
                        if (big1 != null && big1.length == 2) {
                            Card[] res2 = CardRules.removeCards(res1, big1);
                            Card[] big2 = CardRules.findLargestGroup(res2);
                            if (big2 != null && big2.length == 2)
                                return new CardType(11, big, 2, 2, res1);
                        }
                    }
                }
                // A four-group that did not return above also reaches this point, fails this test
                // and the pair test, and ends in null.
                if(big.length == 3) {//包含三张牌

                    try {
                        // The two cards left after the trio have to form a group of 2.
                        if(cards.length==5)//三带一对
                        {
                            Card[] res1 = CardRules.removeCards(cards, big);
                            Card[] big1 = CardRules.findLargestGroup(res1);
                            if (big1 != null && big1.length == 2) {
                                return new CardType(6, big, 2, 1, res1);
                            }
                        }
                        else{
                            //尝试识别飞机
                            Vector bigVector = new Vector();//每组三张中的一张
                            Vector res = new Vector();//飞机三张部分
                            Card[] remain = cards;//剩余的牌（飞机带牌部分）

                            //依次取出三张牌组
                            while ((remain != null)) {
                                //得到一组三张
                                big = CardRules.findLargestGroup(remain);
                                if (big != null && big.length == 3) {
                                    // One card per trio is kept so that asStraight can test
                                    // whether the trio ranks are consecutive.
                                    bigVector.addElement(big[0]);

                                    for (int i = 0; i < big.length; i++) {
                                        res.addElement(big[i]);//将这组三张加到飞机三张部分中
                                    }
                                    //从剩余的牌中除去这组三张
                                    remain = CardRules.removeCards(remain, big);
                                    if (remain.length < 3) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }

                            // A plane needs at least two trios; a single trio among 6 or more
                            // cards gives null.
                            if (bigVector.size() >= 2) {
                                Card[] trioRanks = new Card[bigVector.size()];
                                bigVector.copyInto(trioRanks);

                                Card[] planeCards = new Card[res.size()];
                                res.copyInto(planeCards);//将飞机三张部分复制到数组中

                                // A null result means the trio ranks do not form a run.
                                Card[] trioRun= CardRules.asStraight(trioRanks);//判断这组三张是否连续

                                if(trioRun!=null) {
                                    if (remain.length == 0) {//飞机不带牌
                                        return new CardType(1, 9, planeCards);
                                    }

                                    // One single kicker per trio; e.g. 333 444 5 6 gives subGroups
                                    // 2 and kickerSize 1.
                                    if (remain.length == bigVector.size()) {//飞机带单张

                                        return new CardType(10, planeCards, 1, bigVector.size(), remain);
                                    }
                                    if (remain.length > bigVector.size()) {//飞机带对
                                        // A copy is kept because the loop below consumes remain,
                                        // while the kickers have to hold all leftover cards.
                                        Card[] other = CardRules.copyCards(remain);
                                        int pairCount = 0;

                                        //统计余牌中的对子数
                                        while (true) {
                                            big = CardRules.findLargestGroup(remain);
                                            if (big != null && big.length == 2) {
                                                pairCount++;
                                                remain = CardRules.removeCards(remain, big);
                                                // The pair count stops once fewer than two cards are
                                                // left or a group is not a pair.
                                                if (remain.length > 1) {
                                                    continue;
                                                }
                                            }
                                            break;
                                        }
                                        // E.g. 333 444 55 66: two trios, two pairs and 4 leftover
                                        // cards, so the hand is accepted with kickerSize 2.
                                        if (bigVector.size() == pairCount && pairCount * 2 == other.length) {
                                            return new CardType(10, planeCards, 2, bigVector.size(), other);
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        // Any exception in the trio branch is only logged, and parse then returns
                        // null.
                        Log.w("----log----","CardType.Into()");
                        Log.w("----Throwable----",e);
                    }
                }
                else//剩下的都是对
                    if(big.length == 2) {
                 //尝试识别连对

                Vector bigVector = new Vector();//每个对子中的一张
                Vector res = new Vector();//连对部分
                Card[] remain = cards;//剩余部分

                //依次取出对子
                while ((remain != null)) {
                    //得到一个对子
                    big = CardRules.findLargestGroup(remain);
                    if (big != null && big.length == 2) {

                        bigVector.addElement(big[0]);

                        for (int i = 0; i < big.length; i++) {
                            res.addElement(big[i]);//将这组对子加到连对部分中
                        }
                        //从剩余的牌中除去这组对子
                        remain = CardRules.removeCards(remain, big);
                        if (remain.length < 2) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                //至少三对
                if (bigVector.size() >= 3) {

                    Card[] pairRanks = new Card[bigVector.size()];
                    bigVector.copyInto(pairRanks);

                    Card[] pairCards = new Card[res.size()];
                    res.copyInto(pairCards);//将连对部分复制到数组中

                    Card[] pairRun= CardRules.asStraight(pairRanks);//判断这组对子是否连续
                    if(pairRun!=null){
                                //没有余牌
                                if (cards.length == pairRanks.length * 2) {
                                    return new CardType(1,8,pairCards);
                                }
                            }

                }
            }
            }
        }
        // Every hand that matched no branch ends here, including 2- and 3-card hands without equal
        // ranks.
        return null;
    }

    public final int getRank() {
        // An empty hand reports -1; the constructors never store an empty array, since parse
        // rejects empty input.
        if (cards == null || cards.length == 0) {
            return -1;
        }
        // 排序后取第一张的点数
        Card[] sorted = CardRules.sortDescending(cards);
        return sorted[0].rank;
    }


}
