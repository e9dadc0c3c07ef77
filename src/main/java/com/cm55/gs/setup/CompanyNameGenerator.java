/*
 * Builds fake company names and readings from 20 stems and 10 kinds, 200 combinations shuffled
 * once per instance. The constructor first loads existing person and group names into a used set.
 * generateName then walks the shuffled list, adding a round number after the first pass and
 * skipping any name already used, so every name it returns differs from the others and from the
 * names loaded at construction.
 */
package com.cm55.gs.setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.util.Criteria;

/**
 * 架空の会社風の名称とその読みを作る。作る名称は互いに異なり、作成時にデータベースにある個人・グループの名称とも異なる。
 */
public class CompanyNameGenerator {

  /**
   * Each entry is {name, reading}; names and readings are joined in parallel with a KINDS entry.
   */
  private static final String[][] STEMS = {
    { "青葉", "アオバ" }, { "朝日", "アサヒ" }, { "東雲", "シノノメ" }, { "若葉", "ワカバ" }, { "桜", "サクラ" },
    { "松風", "マツカゼ" }, { "白山", "ハクサン" }, { "大空", "オオゾラ" }, { "緑川", "ミドリカワ" }, { "光", "ヒカリ" },
    { "富士", "フジ" }, { "明星", "ミョウジョウ" }, { "千歳", "チトセ" }, { "大和", "ヤマト" }, { "日向", "ヒナタ" },
    { "浜風", "ハマカゼ" }, { "平和", "ヘイワ" }, { "三光", "サンコウ" }, { "新星", "シンセイ" }, { "若松", "ワカマツ" },
  };
  private static final String[][] KINDS = {
    { "商事", "ショウジ" }, { "商店", "ショウテン" }, { "工業", "コウギョウ" }, { "物産", "ブッサン" }, { "産業", "サンギョウ" },
    { "建設", "ケンセツ" }, { "電機", "デンキ" }, { "食品", "ショクヒン" }, { "運輸", "ウンユ" }, { "興産", "コウサン" },
  };

  /** 使用済みの名称 */
  private Set<String> used = new HashSet<String>();

  /** 順序をランダムにした、語幹と種類の組み合わせ */
  private List<NameYomi> candidates = new ArrayList<NameYomi>();

  /**
   * Counts every candidate tried, skipped ones included; dividing it by the list size gives the
   * round.
   */
  private int index;

  public CompanyNameGenerator(DbSession session, Criteria progRoot) {
    if (progRoot == null) progRoot = new Criteria();
    // Two progress steps: reading existing names, then building the candidates.
    Criteria progArray = progRoot.createChild(null, 2);
    for (String sql: new String[] { "select psn_name from br_person", "select grp_name from br_group" }) {
      QueryResult qr = session.query(sql);
      // Every row of both queries is added, so no generated name can equal a person or group name
      // present at this point.
      try {
        while (qr.next()) used.add(qr.getString(0));
      } finally {
        qr.close();
      }
    }
    progArray.inc();
    for (String[] stem: STEMS) {
      for (String[] kind: KINDS) candidates.add(new NameYomi(stem[0] + kind[0], stem[1] + kind[1]));
    }
    // Shuffled with a default random source, so the order differs from one instance to the next.
    Collections.shuffle(candidates);
    progArray.inc();
    progRoot.done();
  }

  /** 新たな名称。組み合わせを使い切ると、番号を付ける */
  public NameYomi generateName() {
    while (true) {
      NameYomi base = candidates.get(index % candidates.size());
      int round = index / candidates.size();
      index++;
      // Round 0 uses the combination as it is; later rounds append round+1 to both name and
      // reading, so the 201st attempt gives the first candidate with 2 appended.
      NameYomi result = round == 0 ? base : new NameYomi(base.name + (round + 1), base.yomi + (round + 1));
      // Set.add returns false for a name already seen, which moves the loop to the next attempt; a
      // returned name is thereby recorded as used.
      if (used.add(result.name)) return result;
    }
  }
}
