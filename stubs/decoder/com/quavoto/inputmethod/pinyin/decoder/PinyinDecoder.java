package com.quavoto.inputmethod.pinyin.decoder;

import com.quavoto.inputmethod.pinyin.Word;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the pinyin decoding engine and its dictionary, which are not part of this
 * project: a small word table looked up by code. A word's code is its pinyin's letters on the
 * full keyboard and their phone-pad digits (abc=2 ... wxyz=9) on the nine-key.
 */
public class PinyinDecoder {

    /** pinyin, hanzi, source */
    private static final Object[][] WORDS = {
            {"ni'hao", "你好", Candidate_source.BASE},
            {"ni", "你", Candidate_source.BASE},
            {"ni", "泥", Candidate_source.BASE},
            {"hao", "好", Candidate_source.BASE},
            {"hao", "号", Candidate_source.BASE},
            {"wo'men", "我们", Candidate_source.BASE},
            {"wo", "我", Candidate_source.BASE},
            {"men", "们", Candidate_source.BASE},
            {"zhong'guo", "中国", Candidate_source.BASE},
            {"zhong", "中", Candidate_source.BASE},
            {"guo", "国", Candidate_source.BASE},
            {"ri'qi", "日期", Candidate_source.DATE},
            {"ri", "日", Candidate_source.BASE},
            {"qi", "期", Candidate_source.BASE},
            {"shi'jian", "时间", Candidate_source.TIME},
            {"shi", "是", Candidate_source.BASE},
            {"jian", "见", Candidate_source.BASE},
    };

    private static final String PHONE_PAD = "22233344455566677778889999";

    /** The code of a pinyin: its letters, or on the nine-key their phone-pad digits. */
    private static String codeOf(String pinyin, boolean nineKey) {
        StringBuilder code = new StringBuilder();
        for (char c : pinyin.replace("'", "").toCharArray()) {
            code.append(nineKey ? PHONE_PAD.charAt(c - 'a') : c);
        }
        return code.toString();
    }

    /** The words whose code begins codes, longest first. */
    public List<Word> decode(String codes, boolean nineKey) {
        List<Word> result = new ArrayList<Word>();
        if (codes.isEmpty()) {
            return result;
        }
        for (int length = codes.length(); length > 0; length--) {
            for (Object[] entry : WORDS) {
                String pinyin = (String) entry[0];
                String code = codeOf(pinyin, nineKey);
                if (code.length() == length && codes.startsWith(code)) {
                    Word word = new Word();
                    word.setsPinyin(pinyin);
                    word.setsHanz((String) entry[1]);
                    word.setSource(((Candidate_source) entry[2]).value);
                    result.add(word);
                }
            }
        }
        return result;
    }

    /**
     * The syllables of codes joined by ': the first word's pinyin, then the spelling of what
     * follows it; codes that begin no word stay as they are.
     */
    public String spell(String codes, boolean nineKey) {
        List<Word> words = decode(codes, nineKey);
        if (words.isEmpty()) {
            return codes;
        }
        String pinyin = words.get(0).getsPinyin();
        String rest = codes.substring(codeOf(pinyin, nineKey).length());
        return rest.isEmpty() ? pinyin : pinyin + "'" + spell(rest, nineKey);
    }
}
