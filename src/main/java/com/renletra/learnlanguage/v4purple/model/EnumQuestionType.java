/*
 * Question types, one per exercise format.
 */
package com.renletra.learnlanguage.v4purple.model;

public enum EnumQuestionType {
    QT_TEXT_ANSWER_IS_STUDY_LANGUAGE,//文字形式，答案是学习语言
    QT_TEXT_ANSWER_IS_SELF_LANGUAGE,//文字形式，答案是自己的语言
    QT_LISTENER,//听力
    QT_SPELL,//字母拼写
    QT_SELF_TEST,//自我测试
    QT_FULL_SPELL,//完整拼写
    QT_QUICK_TEST,//快速测试
    QT_PRONUNCIATION,//发音
}
