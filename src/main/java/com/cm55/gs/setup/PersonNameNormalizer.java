/*
 * Scrambles person names in two passes and then rebuilds the Person search index. The first pass
 * reads every person row. Rows whose name and reading do not split into family and given parts get
 * a freshly generated name; the rest have their parts collected into family and given sets. Each
 * set is then mapped onto a shuffled copy of itself, and the second pass rewrites each collected
 * person with the mapped family and given parts. The index rebuild runs after the names change, so
 * searches use the new names.
 */
package com.cm55.gs.setup;

import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.br.SearchIndex;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.util.Criteria;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 個人名称のスクランブル化
 *
 *
 */
public class PersonNameNormalizer {
  private static final Logger logger = LoggerFactory.getLogger(PersonNameNormalizer.class);

  private DbSession session;
  private CompanyNameGenerator nameGenerator;
  private Person.Store personStore;

  public PersonNameNormalizer(DbSession session,CompanyNameGenerator companyNameGenerator) {
    this.session = session;
    this.nameGenerator = companyNameGenerator;
  }


  public void execute(Criteria progRoot)  {
    if (progRoot == null) progRoot = new Criteria();

    Criteria progArray = progRoot.createChild(null,2);

    normalizeNames(progArray.createChild("スクランブル",1));

    Criteria info = progArray.createChild("インデックス作成",1);

    SearchIndex.Store store = session.getStore(SearchIndex.class);
    store.rebuild(info,new Class<?>[] { Person.class });
    session.commit(null);
    info.done();

    progRoot.done();
  }

  private Map<NameYomi, NameYomi> familyMap;
  private Map<NameYomi, NameYomi> givenMap;

  private void normalizeNames(Criteria progRoot)  {
    Set<NameYomi> familySet = new HashSet<NameYomi>();
    Set<NameYomi> givenSet = new HashSet<NameYomi>();
    Set<Long> personIds = new HashSet<Long>();

    if (logger.isTraceEnabled()) logger.trace("creating familySet, givenSet");
    QueryResult qr = session.query("select psn_name, psn_yomi, f_id from br_person");
    try {
      while (qr.next()) {
        String name = qr.getString(0);
        String yomi = qr.getString(1);
        Long personId = (Long)qr.getObject(2);

        Pair<NameYomi,NameYomi> pair = NameYomi.split(name,yomi);
        // Unsplittable rows are replaced at once and left out of personIds, so the second pass
        // only loads persons whose stored name still splits.
        if (pair == null) {
          NameYomi nameYomi = nameGenerator.generateName();
          session.execute("update br_person set psn_name=?, psn_yomi=? where f_id="+personId,nameYomi.name,nameYomi.yomi);
          continue;
        }
        familySet.add(pair.first);
        givenSet.add(pair.second);
        personIds.add(personId);
      }
    } finally {
      qr.close();
    }
    if (logger.isTraceEnabled()) logger.trace("creating conversion maps "+familySet.size()+","+givenSet.size());
    familyMap = buildShuffledMap(familySet);
    givenMap = buildShuffledMap(givenSet);

    Criteria progCounter = progRoot.createChild(null,personIds.size());
    int counter = 0;
    for (Long personId: personIds) {
      Person person = session.getById(personId);
      // Splitting the stored name again yields the same parts collected in the first pass, so both
      // map lookups find an entry.
      Pair<NameYomi,NameYomi> pair = NameYomi.split(person.psn_name, person.psn_yomi);
      Pair<NameYomi,NameYomi> converted =
          new Pair<NameYomi, NameYomi>(familyMap.get(pair.first), givenMap.get(pair.second));

      // Parts are joined with a full-width space, which split accepts, so the result can be split
      // again.
      String name = converted.first.name+"　"+converted.second.name;
      String yomi = converted.first.yomi+"　"+converted.second.yomi;
      session.execute("update br_person set psn_name=?, psn_yomi=? where f_id="+personId,name,yomi);
      person.psn_name = name;
      person.setYomi(yomi);

      if (counter % 100 == 0) logger.trace(" "+counter+" / "+personIds.size());
      counter++;
      progCounter.inc();
    }

    session.commit(null);
    progRoot.done();
  }


  /**
   * Builds a permutation of the set: the keys and the shuffled values are the same elements, so
   * each name-and-reading pair becomes another existing pair. For example, {A, B, C} may map A→C,
   * B→A and C→B; an element may also map to itself.
   */
  private Map<NameYomi,NameYomi> buildShuffledMap(Set<NameYomi> set) {
    List<NameYomi> randomList = new ArrayList<NameYomi>(set);
    Collections.shuffle(randomList);
    Map<NameYomi,NameYomi> result = new HashMap<NameYomi, NameYomi>(set.size());
    int index = 0;
    for (NameYomi key: set) {
      result.put(key, randomList.get(index));
      index++;
    }
    return result;
  }


}
