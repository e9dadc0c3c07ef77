/*
 * Wraps a freshly re-read customer and changes its points in the caller's session. Reservations go
 * through a separate session that commits immediately. reserve() and release() rewrite the
 * reservation fields only when no other terminal holds them. use() subtracts points and clears
 * this terminal's reservation as part of the sale.
 */
package com.cm55.gs.bl.trade;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.DbSession;

/**
 * 顧客のポイント。支払に使うポイントは、販売の完了まで端末が予約する。
 */
public class RewardsModel {

  private final Customer customer;

  /** ポイントの変更はデータベースにある今の行から始めるので、顧客を読み直す */
  public RewardsModel(Customer customer) {
    this.customer = customer == null ? null : customer.getSession().getById(customer.f_id);
  }

  /** 保持ポイント */
  public GsMoney getPoints() {
    return customer.cst_points;
  }

  /**
   * この端末でポイントを予約する。他の端末が予約していればfalse。
   * 販売のトランザクションによらず他の端末に見えるよう、別のセッションでコミットする。
   */
  public boolean reserve(GsMoney points) {
    return reservation(Terminal.getCurrentId(), points);
  }

  /** この端末の予約を解く。販売がポイントの支払を捨てたとき */
  public void release() {
    reservation(null, GsMoney.ZERO);
  }

  /** 予約を書き換えて別のセッションでコミットする。他の端末が予約していればfalse */
  private boolean reservation(Long terminalId, GsMoney points) {
    try (DbSession another = customer.getSession().getDatabase().openSession()) {
      Customer c = another.getById(customer.f_id);
      // A reservation already held by this terminal may be overwritten, so reserving again
      // replaces the amount.
      if (c.cst_point_terminal_id != null && !c.cst_point_terminal_id.equals(Terminal.getCurrentId())) return false;
      c.cst_point_terminal_id = terminalId;
      c.cst_reserved_points = points;
      c.write(null);
      // Committing here makes the reservation visible to other terminals before the sale commits.
      another.commit(null);
      return true;
    }
  }

  /** 販売の完了時、使ったポイントを引き、この端末の予約を解く */
  void use(GsMoney points) {
    customer.cst_points = customer.cst_points.subtract(points);
    // Only this terminal's reservation is cleared; another terminal's reservation is left as is.
    if (Terminal.getCurrentId().equals(customer.cst_point_terminal_id)) {
      customer.cst_point_terminal_id = null;
      customer.cst_reserved_points = GsMoney.ZERO;
    }
    customer.write(null);
  }

  /** ポイントで入金する。保持ポイントから引く */
  public void payPoints(GsMoney points) {
    customer.cst_points = customer.cst_points.subtract(points);
    customer.write(null);
  }

  /** ポイント入金の取消。入金に充てたポイントを保持ポイントに戻す */
  public void restorePoints(GsMoney points) {
    customer.cst_points = customer.cst_points.add(points);
    customer.write(null);
  }

  /**
   * 使用したポイントの取消ができるか。他の端末がポイントを予約している間は、
   * その販売の完了が保持ポイントを書き直すのでできない
   */
  public boolean canCancel(GsMoney points) {
    Long holder = customer.cst_point_terminal_id;
    Terminal current = Terminal.getCurrent();
    // Also false when there is no current terminal and some reservation is held.
    return holder == null || current != null && holder.equals(current.f_id);
  }

  /** 使用したポイントの取消。保持ポイントに戻す */
  public void cancelUse(GsMoney points) {
    restorePoints(points);
  }
}
