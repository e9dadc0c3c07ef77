/*
 * Deletes a delivery together with its trades and goods. When run for real, it also moves each
 * goods quantity out of the DELIVERING state and back into stock allocation. Either constructor
 * loads the delivery's details first, so deleteDelivery can walk the trades and their goods. With
 * doit=false it only gathers the affected record IDs; with doit=true it also writes the state
 * changes and deletes the records.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.CustomerGoodsState;
import com.cm55.gs.db.customer.CustomerGoodsState.GoodsState;
import com.cm55.gs.db.inventory.StockAllocation;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.util.HashSet;
import java.util.Set;

public class DeliveryDeleter {

  private static final Logger log = LoggerFactory.getLogger(DeliveryDeleter.class);
  
  protected DbSession session;
  protected Delivery delivery;
  
  public DeliveryDeleter(DbSession session, Delivery delivery) {
    assert(delivery!=null);
    
    this.session = session;
    this.delivery = delivery;
      
    // loadDetails fills the trades and goods that deleteDelivery iterates over, so it must run
    // before any deletion.
    init();
  }
  
  public DeliveryDeleter(DbSession session, Long delivery_id) {
    assert(delivery_id!=null);
    this.session = session;
    Delivery.DeliveryStore deliveryStore = session.getStore(Delivery.class);
    this.delivery = deliveryStore.get(delivery_id);
    init();
  }
  
  protected void init() {
    delivery.loadDetails();
  }
  
  /**
   * Goods are deleted before their trade, and trades before the delivery, so no child outlives its
   * parent. The returned set also holds each trade's dvt_cust_trade_id, which is collected but not
   * deleted here. After a call with doit=true the delivery field is null, so the deleter must not
   * be used again.
   */
  public Set<Long> deleteDelivery(Trace deleteTrace, boolean doit) {
    Set<Long> recordIds = new HashSet<Long>();
    //この配送にかかわるトレード
    for (DeliveryTrade deliveryTrade: delivery.trades) {
      recordIds.add(deliveryTrade.dvt_cust_trade_id);
      //トレードに含まれる商品について
      for (DeliveryGoods deliveryGoods: deliveryTrade.goods) {
        recordIds.addAll(deleteDeliveryGoods(deleteTrace, deliveryGoods, doit));
      }      
      recordIds.add(deliveryTrade.f_id);
      if (doit) deliveryTrade.delete(null);
    }
    recordIds.add(delivery.f_id);    
    if (doit) {
      delivery.delete(null);
      delivery = null;      //もう無効
    }    
    return recordIds;
  }
  
  protected Set<Long> deleteDeliveryGoods(Trace deleteTrace, DeliveryGoods deliveryGoods, boolean doit) {
    Set<Long> recordIds = new HashSet<Long>();
    if (doit) {
      //商品ステートがDELIVERINGなので、StockAllocationとして割当を復活させておかなければならない
      CustomerGoodsState.GoodsStateStore stateStore;
      // The quantity returned is dvg_quantity capped by the amount currently DELIVERING. For
      // example, with 5 delivered and 3 DELIVERING, 3 units move to STOCK_ALLOC and 3 are
      // allocated.
      stateStore = session.getStore(CustomerGoodsState.class);
      
      //戻す個数
      GsQuantity limitedQuantity = deliveryGoods.dvg_quantity;
      
      //DELIVERING状態にある個数
      GsQuantity amount = stateStore.getQuantity(deliveryGoods.dvg_cust_trade_goods_id, GoodsState.DELIVERING);
      
      //DELIVERING状態にある個数より多くは戻せない
      limitedQuantity = limitedQuantity.min(amount);
      
      // The guard avoids building the message string when trace logging is off.
      if (log.isTraceEnabled())
          log.trace("deleteGoods "+deliveryGoods.dvg_quantity+" to "+limitedQuantity);
      
      //DELIVERING状態を解除し、STOCK_ALLOCへ移す
      stateStore.moveState(
          deliveryGoods.dvg_cust_trade_goods_id,
            GoodsState.DELIVERING,
            limitedQuantity,
            GoodsState.STOCK_ALLOC
      );
      
      //在庫割当
      StockAllocation.StockAllocationStore allocStore = session.getStore(StockAllocation.class);
      // The allocation is tagged with the deleting trace and goes back to the goods' own depot and
      // location.
      allocStore.allocate(
        deleteTrace.f_id,
        deliveryGoods.dvg_cust_trade_goods_id, 
        limitedQuantity,
        deliveryGoods.dvg_depot_id,
        deliveryGoods.dvg_depot_loc_id
      );

    }
    
    if (doit)
      //配送商品を削除
      deliveryGoods.delete(null);

    // The goods ID is collected whether or not doit is set, so a dry run reports the same IDs as a
    // real delete.
    recordIds.add(deliveryGoods.f_id);
    return recordIds;

  }
  
}
