/*
 * Holds one vocabulary word read from a lecture XML element. parse walks the element's child
 * elements and dispatches on each tag name into plain text fields, multimedia file names, up to
 * three stem entries and a list of meaning pairs. Unknown tags and non-element nodes are ignored.
 * The studyNow and tested flags are not parsed; study progress code reads and sets them.
 */
package app.syvivia.lecture;

import app.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

// Word Information.  Item for parse of lecture's xml file.
// parse() : convert xml node to raw data

public class WordInfo {
  /**
   * Single text values taken directly from same-named tags, or from firstMeaning for that field.
   */
  public class BasicInfo {
    public String lexComment;
    public String synonym;
    public String antonym;
    public String diacritic;
    public String exampleSentence;
    public String exampleTrans;
    public String clueSentence;
    public String firstMeaning;
  }
  /**
   * One parts and meaning pair; parse adds it to the list only once both values are set.
   */
  public class MeaningItem {
    public String parts;
    public String meaning;
  }
  /**
   * Filled from the numbered tags lexStemN, voiceStemN, lexExplN and lexDecodingN, with N from 1
   * to 3.
   */
  public class LexStemItem {
    public String lexStem;
    public String voiceStem;
    public String lexExp;
    public String lexDecoding;
  }
  /**
   * Media names are read through getNodeLowerValue, unlike the text fields, which use
   * getNodeValue.
   */
  public class MMFiles {
    public String image;
    public String manStandardVoice;
    public String womanStandardVoice;
    public String koreanVoice;
    public String clueVoice;
    public String voiceStemComment;
  }

  public String wordName;
  public BasicInfo basic = new BasicInfo();
  public MeaningItem[] meanings = null;
  public LexStemItem[] lexStems = null;
  public MMFiles mmFiles = new MMFiles();
  /**
   * Words with studyNow false are skipped when study chunks are built; tested is set once a test
   * result is recorded for the word.
   */
  public boolean studyNow = true;
  public boolean tested = false;

  @Override
  public String toString() {
    return wordName;
  }

  public void parse(Node node) {
    // The item collects parts and meaning in either order and moves into the list once both are
    // set. So parts, meaning, meaning, parts yields two pairs. A trailing unpaired value is
    // dropped, and a repeated tag before pairing overwrites the earlier value.
    MeaningItem item = new MeaningItem();
    Node child = node.getFirstChild();
    ArrayList<MeaningItem> meaningArray = new ArrayList<WordInfo.MeaningItem>();
    LexStemItem lexStem1 = new LexStemItem();
    LexStemItem lexStem2 = new LexStemItem();
    LexStemItem lexStem3 = new LexStemItem();
    while (child != null) {
      // Text, whitespace and comment nodes between elements are stepped over without reading.
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        child = child.getNextSibling();
        continue;
      }
      String tag = child.getNodeName();
      if (tag.equals("wordName")) {
        wordName = XMLUtil.getNodeValue(child);
      } else if (tag.equals("parts")) {
        item.parts = XMLUtil.getNodeValue(child);
        item = AddOnCompleted(meaningArray, item);
      } else if (tag.equals("meaning")) {
        item.meaning = XMLUtil.getNodeValue(child);
        item = AddOnCompleted(meaningArray, item);
      } else if (tag.equals("lexComment")) {
        basic.lexComment = XMLUtil.getNodeValue(child);
      } else if (tag.equals("synonym")) {
        basic.synonym = XMLUtil.getNodeValue(child);
      } else if (tag.equals("antonym")) {
        basic.antonym = XMLUtil.getNodeValue(child);
      } else if (tag.equals("diacritic")) {
        basic.diacritic = XMLUtil.getNodeValue(child);
      } else if (tag.equals("exampleSentence")) {
        basic.exampleSentence = XMLUtil.getNodeValue(child);
      } else if (tag.equals("exampleTrans")) {
        basic.exampleTrans = XMLUtil.getNodeValue(child);
      } else if (tag.equals("clueSentence")) {
        basic.clueSentence = XMLUtil.getNodeValue(child);
      } else if (tag.equals("image")) {
        mmFiles.image = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("manStandardVoice")) {
        mmFiles.manStandardVoice = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("womanStandardVoice")) {
        mmFiles.womanStandardVoice = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("koreanVoice")) {
        mmFiles.koreanVoice = XMLUtil.getNodeLowerValue(child).toLowerCase();
      } else if (tag.equals("clueVoice")) {
        mmFiles.clueVoice = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("lexStem1")) {
        lexStem1.lexStem = XMLUtil.getNodeValue(child);
      } else if (tag.equals("lexStem2")) {
        lexStem2.lexStem = XMLUtil.getNodeValue(child);
      } else if (tag.equals("lexStem3")) {
        lexStem3.lexStem = XMLUtil.getNodeValue(child);
      }  else if (tag.equals("voiceStem1")) {
        lexStem1.voiceStem = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("voiceStem2")) {
        lexStem2.voiceStem = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("voiceStem3")) {
        lexStem3.voiceStem = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("voiceStemComment")) {
        mmFiles.voiceStemComment = XMLUtil.getNodeLowerValue(child);
      } else if (tag.equals("lexExpl1")) {
        lexStem1.lexExp = XMLUtil.getNodeValue(child);
      } else if (tag.equals("lexExpl2")) {
        lexStem2.lexExp = XMLUtil.getNodeValue(child);
      }  else if (tag.equals("lexExpl3")) {
        lexStem3.lexExp = XMLUtil.getNodeValue(child);
      } else if (tag.equals("lexDecoding1")) {
        lexStem1.lexDecoding = XMLUtil.getNodeValue(child);
      } else if (tag.equals("lexDecoding2")) {
        lexStem2.lexDecoding = XMLUtil.getNodeValue(child);
      } else if (tag.equals("lexDecoding3")) {
        lexStem3.lexDecoding = XMLUtil.getNodeValue(child);
      } else if (tag.equals("firstMeaning")) {
        basic.firstMeaning = XMLUtil.getNodeValue(child);
      }
      child = child.getNextSibling();
    }
    // With no complete pairs, meanings becomes an empty array rather than null.
    meanings = meaningArray.toArray(new MeaningItem[0]);
    ArrayList<LexStemItem> lexStemList = new ArrayList<WordInfo.LexStemItem>();
    // Stems 2 and 3 are kept only when stem 1 is non-empty. Stem 3 is kept even if stem 2 is
    // empty, so the array can hold just stem 1 and stem 3.
    if (lexStem1.lexStem != null && lexStem1.lexStem.length() > 0) {
      lexStemList.add(lexStem1);
      if (lexStem2.lexStem != null && lexStem2.lexStem.length() > 0) {
        lexStemList.add(lexStem2);
      }
      if (lexStem3.lexStem != null && lexStem3.lexStem.length() > 0) {
        lexStemList.add(lexStem3);
      }
    }
    lexStems = lexStemList.toArray(new LexStemItem[0]);
  }

  /**
   * Returns a fresh item after storing a complete pair, otherwise the same partly filled item, so
   * the caller keeps filling it.
   */
  protected MeaningItem AddOnCompleted(List<MeaningItem> array, MeaningItem item) {
    if (item.meaning != null && item.parts != null) {
      array.add(item);
      item = new MeaningItem();
    }
    return item;
  }
  /**
   * After this, basic, meanings, lexStems and mmFiles are null while wordName and the flags remain
   * set, so the word cannot be shown until parsed again.
   */
  public void clear() {
    basic = null;
    meanings = null;
    lexStems = null;
    mmFiles = null;
  }
}
