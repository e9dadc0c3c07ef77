/*
 * Renames every group with a generated company name and reading, commits, then rebuilds the search
 * index for groups and commits again, reporting progress in two stages.
 */
package com.cm55.gs.setup;

import com.cm55.gs.db.br.Group;
import com.cm55.gs.db.br.SearchIndex;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.Criteria;

/**
 * グループ名称のスクランブル化。全てのグループに作成した名称と読みを付け、検索インデックスを作り直す。
 */
public class GroupNameNormalizer {

  private DbSession session;
  private CompanyNameGenerator nameGenerator;

  public GroupNameNormalizer(DbSession session, CompanyNameGenerator companyNameGenerator) {
    this.session = session;
    this.nameGenerator = companyNameGenerator;
  }

  public void execute(Criteria progRoot) {
    if (progRoot == null) progRoot = new Criteria();
    Criteria progArray = progRoot.createChild(null, 2);

    Group.Store store = session.getStore(Group.class);
    Group[] groups = store.findAll(null);
    Criteria counter = progArray.createChild("スクランブル", groups.length);
    for (Group group: groups) {
      NameYomi nameYomi = nameGenerator.generateName();
      group.grp_name = nameYomi.name;
      group.grp_yomi = nameYomi.yomi;
      // Each group is written in turn within one session transaction, committed after the loop.
      group.write(null);
      counter.inc();
    }
    // Committing before the rebuild keeps the renames even if the index rebuild fails.
    session.commit(null);
    counter.done();

    Criteria info = progArray.createChild("インデックス作成", 1);
    SearchIndex.Store indexStore = session.getStore(SearchIndex.class);
    indexStore.rebuild(info, new Class<?>[] { Group.class });
    session.commit(null);
    info.done();

    progRoot.done();
  }
}
