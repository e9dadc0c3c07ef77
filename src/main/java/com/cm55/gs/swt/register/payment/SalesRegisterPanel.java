/*
 * Runs the register tab of a point-of-sale screen. Keys and buttons from the edit field are mapped
 * through stored key definitions to register functions, which edit the current trade model shown
 * in the grid, take payments, and finish, suspend or switch sales. Open trades are kept in a list
 * with one current model. Finishing, suspending, switching and leaving the tab each write pending
 * interim goods, commit the database transaction and detach the model before a new transaction
 * begins. Model events then redraw the grid, the total and the desk selector, while a lazily
 * created customer display mirrors each step.
 */
package com.cm55.gs.swt.register.payment;

import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonComponent;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.Colors;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Dialogs;
import com.cm55.ui.Grid;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.KeyCode;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.InputDialog;
import com.cm55.ui.VerticalLayout;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.MarkColumn;
import com.cm55.ui.column.NumberColumn;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.gs.Feature;
import com.cm55.gs.SysConfig;
import com.cm55.gs.bl.trade.PaymentList;
import com.cm55.gs.bl.trade.RewardsModel;
import com.cm55.gs.bl.trade.SalesModelFactory;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.Trace;
import com.cm55.gs.db.br.BrRecord;
import com.cm55.gs.db.br.GroupMember;
import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.config.InstoreJan;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.CustomerRank;
import com.cm55.gs.db.customer.GsCustTradeSetting;
import com.cm55.gs.db.customer.InvoiceType;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.customer.TradeGroup;
import com.cm55.gs.db.customer.TradeSetting;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.PriceKind;
import com.cm55.gs.db.goods.PriceSlot;
import com.cm55.gs.db.index.StringIndex;
import com.cm55.gs.db.price.TempPrice;
import com.cm55.gs.db.register.CashBalance;
import com.cm55.gs.db.register.RegisterSound;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.tax.GsConsumptionTax;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.dev.cd.CustomerDisplay;
import com.cm55.gs.dev.cd.CustomerDisplayFactory;
import com.cm55.gs.dev.cd.IFocus;
import com.cm55.gs.dev.cd.IGoods;
import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.PendingActions;
import com.cm55.gs.orm.Transaction;
import com.cm55.gs.sound.SoundPlayer;
import com.cm55.gs.swt.ConfirmDialogs;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.customer.info.history.CustomerHistoryDialog;
import com.cm55.gs.swt.customer.slip.InvoiceReport;
import com.cm55.gs.swt.customer.slip.SlipPrinter;
import com.cm55.gs.swt.customer.slip.SlipViewer;
import com.cm55.gs.swt.goods.GoodsSelection;
import com.cm55.gs.swt.goods.info.GoodsInfoDialog;
import com.cm55.gs.swt.menu.MenuHandler;
import com.cm55.gs.swt.menu.PopupMenu;
import com.cm55.gs.swt.register.KeyDefinitions;
import com.cm55.gs.swt.register.NumberInputDialog;
import com.cm55.gs.swt.register.RegisterEdit;
import com.cm55.gs.swt.register.RegisterFunction;
import com.cm55.gs.swt.register.RegisterTab;
import com.cm55.gs.swt.register.SelectDialog;
import com.cm55.gs.swt.register.YesNoDialog;
import com.cm55.gs.swt.register.customer.CustomerPanel;
import com.cm55.gs.swt.register.customer.CustomerSelectDialog;
import com.cm55.gs.swt.register.method.PaymentMethodDialog;
import com.cm55.gs.swt.register.setting.RegisterSetting;
import com.cm55.gs.swt.staff.StaffLogin;
import com.cm55.util.ArrayConverter;
import com.cm55.util.Bindable;
import com.cm55.util.EDate;
import com.cm55.util.ETime;
import com.cm55.util.EventHandler;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Numbers;
import com.cm55.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;

/**
 * The constructor only describes the layout, and setup binds the widgets and stores. Between
 * enteringTab and leavingTab one transaction stays open for the current model, and the methods
 * that change models require a set order of calls: commitTransaction, then startTransaction, then
 * newCurrentModel or setCurrentModel.
 */
public class SalesRegisterPanel extends BaseEditor implements RegisterTab {

  private static final Logger log = LoggerFactory.getLogger(SalesRegisterPanel.class);
  private static final boolean debugTrace = false;

  /**
   * Font passed to every dialog opened from this panel; it stays null until setFont is called.
   */
  protected Font font;

	/**
	 * Stays null when no register sound is configured, and every sound call checks it first.
	 */
	private RegisterSound.Data soundData;
  /**
   * Besides showing the customer, this panel supplies the RewardsModel that point payments reserve
   * from.
   */
  protected CustomerPanel customerPanel;
  
  /**
   * Its size() is the upper bound on how many trade models are kept open at once.
   */
  protected TradeSelector tradeSelector;

  
  /**
   * Bound by name to the ComponentRef in the constructor's layout; row n always shows item n of
   * currentModel.
   */
  @Bindable
  public Grid registerGrid;

  /**
   * Reloaded at each startTransaction; its formats decode receipt numbers, in-store goods codes,
   * priced goods codes and customer codes from a scanned barcode.
   */
  protected InstoreJan instoreJan;
  
  @Bindable
  public Label totalPriceLabel;

  /**
   * Carries both messages and errors; registerEditEvent and the buttons clear it before each
   * action.
   */
  @Bindable
  public Label warningLabel;

  @Bindable
  public RegisterEdit registerEdit;
  
  @Bindable
  public Button extensionButton;
  
  /**
   * Built in setup with the date at that moment; initialize is applied to every model that becomes
   * current.
   */
  protected SalesModelFactory salesModelFactory;
  protected GoodsRecord.Store    goodsStore;
  protected Customer.Store    customerStore;
  protected TradeSetting.Store  tradeSettingStore;
  protected BrRecord.Store  brStore;
  protected CustTrade.Store tradeStore;
  protected TempPrice.Store tempPriceStore;

  /**
   * Prints slips, invoices, receipts and JAN codes, opens the drawer, and hosts the display whose
   * focus handler is set in enteringTab and cleared in leavingTab.
   */
  private SlipPrinter slipPrintService;
  /**
   * Null after commitTransaction until newCurrentModel or setCurrentModel runs; the asserts in
   * startTransaction, commitTransaction and the model setters rely on this.
   */
  protected TradeModel currentModel;
  /**
   * The last finished sale, kept for reprintPrevious and receiveAmount; it is null until the first
   * sale ends.
   */
  protected TradeModel previousModel;

  /**
   * When true, goods are added with quantity minus one and unknown barcodes are refused;
   * refreshView resets it to false for every model made current.
   */
  private boolean returnMode = false;
  protected KeyDefinitions registerEditKeys;
  
  protected RegisterEdit.KeyConfig registerEditKeyConfig;

  /**
   * Open from startTransaction until commitTransaction and null otherwise; endOfSales and canClose
   * also roll it back.
   */
  private Transaction transaction;

  /**
   * Open trades in selector order. New models go in at index 0, and startTransaction and
   * newCurrentModel keep the count at or below tradeSelector.size().
   */
  protected ArrayList<TradeModel> models = new ArrayList<TradeModel>();

  private CustomerDisplay customerDisplay;

  /**
   * Goods picked from the selection dialog go through goodsInput with no preset price, so the
   * prompts for variable prices and extra names still apply.
   */
  private GoodsSelection.Selector goodsSelector = new GoodsSelection.Selector() {
    @Override
    protected void selected(GoodsRecord goods) {
      goodsInput(goods, null);
    }
  };
  
  protected PopupMenu extensionMenu;
  
  /**
   * Top row: trade selector with the extension button. Middle: customer panel, item grid, edit
   * field with warning label, and total label. Bottom: the function buttons. Stores and widgets
   * are unusable until setup runs.
   */
  public SalesRegisterPanel(SlipPrinter slipPrintService, DbSession session) {
    this.slipPrintService = slipPrintService;

    tradeSelector = new TradeSelector();
    LayoutItem modelAndStaffItem = new BorderItem.Horizontal(
      null,
      tradeSelector.panelItem,
      new ButtonItem("extensionButton", "拡張", "extension")
    );

    customerPanel = new CustomerPanel();
    addChild(customerPanel);

    LayoutItem editAndWarningItem = new GroupLayout(
        new LayoutItem[] { 
            new ComponentRef("registerEdit", RegisterEdit.class), new SpacerItem("warningLabel", "") });

    LayoutItem modelPanel = new BorderItem.Vertical(
        customerPanel.getLayoutItem(), 
        new ComponentRef("registerGrid", Grid.class),
        new VerticalLayout(new LayoutItem[] { editAndWarningItem, new SpacerItem("totalPriceLabel", "") }));

    LayoutItem funcItem = createFuncButtons(session);

    panelItem = new PanelItem(this, new LabeledItem(null, "レジスター", new BorderItem.Vertical(modelAndStaffItem, modelPanel, funcItem)));
  }

  /**
   * Builds one row of buttons for the function keys and one for the control keys, from the
   * functions assigned to them in the stored key definitions.
   */
  protected LayoutItem createFuncButtons(DbSession session) {
    
    if (log.isTraceEnabled()) log.trace("createFuncButtons");
    
    Prefs.Store prefStore = session.getStore(Prefs.class);
    
    registerEditKeys = prefStore.get(KeyDefinitions.class, true);
    
    // These functions get no button; they stay reachable through the keys configured in
    // setupRegisterEdit.
    Set<RegisterFunction> ignores = new HashSet<RegisterFunction>(
        Arrays.asList(
            RegisterFunction.ENTER,
            RegisterFunction.ENTER2,
            RegisterFunction.ESCAPE, 
            RegisterFunction.NEXT_LINE, 
            RegisterFunction.PREVIOUS_LINE
        )
    );
    
    // With credit sales disabled the button is left out, and creditSale itself also refuses and
    // beeps.
    if (!SysConfig.isEnabled(Feature.CREDIT_SALE)) ignores.add(RegisterFunction.CREDIT_SALE);
    
    
    ArrayList<LayoutItem> funcItems = new ArrayList<LayoutItem>();
    // Keys without a function, or with an ignored one, are skipped, but the label keeps the key's
    // position: the third entry of FUNCTION_KEYS is labelled 3 even if the second was skipped.
    for (int i = 0; i < KeyCode.FUNCTION_KEYS.length; i++) {
      KeyCode key = KeyCode.FUNCTION_KEYS[i];
      RegisterFunction func = registerEditKeys.getFunction(key);

      if (log.isTraceEnabled()) log.trace(key + "   " + func);
      if (func == null || ignores.contains(func)) continue;


      funcItems.add(new ComponentRef(null, FunctionKeyButton.class, new Pair<Integer, RegisterFunction>(i + 1, func)));
    }

    ArrayList<LayoutItem> ctrlItems = new ArrayList<LayoutItem>();
    
    for (KeyCode key: KeyCode.CONTROL_KEYS) {
      RegisterFunction func = registerEditKeys.getFunction(key);

      if (log.isTraceEnabled()) log.trace(key + "   " + func);
      if (func == null || ignores.contains(func)) continue;

      ctrlItems.add(new ComponentRef(null, ShortcutKeyButton.class, new Pair<KeyCode, RegisterFunction>(key, func)));
    }

    // Two horizontal groups stacked vertically: function keys above, control keys below.
    return new VerticalLayout(new LayoutItem[] {
      new GroupLayout(funcItems.toArray(new LayoutItem[0])),
      new GroupLayout(ctrlItems.toArray(new LayoutItem[0]))
    });
  }
  
  /**
   * soundData stays null when no sound is configured, and sounds are then skipped.
   */
  @Override protected void setup() {
    
    // The factory gets the date at setup time, so every model it initializes later uses that same
    // date.
    salesModelFactory = new SalesModelFactory(session, new EDate());
    
    RegisterSetting registerSetting = RegisterSetting.load(session);
    RegisterSound regiSound = registerSetting.getSound(session);
    if (regiSound != null)
      soundData = regiSound.getData();
    
    // Stores must be loaded before setupAll, whose steps read the session and bound widgets.
    loadStores();

    setupAll();
  }

  /**
   * The grid and selector both hand focus back to registerEdit's control, and the menu needs the
   * shell, so this runs only after binding.
   */
  private final void setupAll()  {
    setupRegisterGrid();
    setupTradeSelector();
    setupRegisterEdit();
    setupExtensionMenu();
  }

  /**
   * Called again at each startTransaction, so the store fields are fetched anew after
   * session.clearCache in endOfSales.
   */
  protected void loadStores() {
    goodsStore        = session.getStore(GoodsRecord.class);
    customerStore     = session.getStore(Customer.class);
    tradeSettingStore = session.getStore(TradeSetting.class);
    brStore           = session.getStore(BrRecord.class);
    tradeStore        = session.getStore(CustTrade.class);
    tempPriceStore = session.getStore(TempPrice.class);
  }

  /**
   * The column objects are fields built with the panel; each reads currentModel for the row it
   * draws, so the grid must only be drawn while a model is current.
   */
  protected void setupRegisterGrid() {
    registerGrid.setColumns(new Column[] {
        statusColumn,
        goodsNameColumn,
        priceColumn,
        discountColumn,
        changedPriceColumn,
        quantityColumn, 
        amountColumn, 
        specialItemColumn,
      });
    
    registerGrid.addListener(RowSelectionEvent.class, this, "registerGridSelection");
    registerGrid.setRowSelect(true);
    registerGrid.setFocusTarget(registerEdit.getControl());
  }

  @EventHandler protected void registerGridSelection(RowSelectionEvent e) {}

  /**
   * Escape and manken fall back to ESC and INSERT when no key is defined for them. The value keys
   * are the functions that registerEditEvent accepts with typed text. An InputEvent for any other
   * function reaches the default branch and throws IllegalStateException.
   */
  protected void setupRegisterEdit() {

    if (log.isTraceEnabled()) log.trace("setupRegisterEdit ... ");

    Prefs.Store prefStore = session.getStore(Prefs.class);
    
    registerEditKeys = prefStore.get(KeyDefinitions.class, true);

    registerEdit.escapeKey = registerEditKeys.getKey(RegisterFunction.ESCAPE, KeyCode.ESC);
    registerEdit.mankenKey = registerEditKeys.getKey(RegisterFunction.MANKEN, KeyCode.INSERT);

    registerEditKeyConfig = new RegisterEdit.KeyConfig();
    registerEditKeyConfig.setFunctionKeys(
        registerEditKeys.getKeys(
            new RegisterFunction[] {
                RegisterFunction.SELECT_CASHDESK_1, 
                RegisterFunction.SELECT_CASHDESK_2, 
                RegisterFunction.SELECT_CASHDESK_3, 
                RegisterFunction.SELECT_CASHDESK_4, 
                RegisterFunction.DELETE_ONE_ITEM, 
                RegisterFunction.DELETE_ALL_ITEMS, 
                RegisterFunction.ENSURE_SUBTOTAL,
                RegisterFunction.MULTIPLY,
                RegisterFunction.ITEM_COUNT_1, 
                RegisterFunction.ITEM_COUNT_2,
                RegisterFunction.ITEM_COUNT_3, 
                RegisterFunction.ITEM_COUNT_4, 
                RegisterFunction.PREVIOUS_LINE, 
                RegisterFunction.NEXT_LINE,
                RegisterFunction.SUSPEND_SESSION, 
                RegisterFunction.CUSTOMER_SELECT, 
                RegisterFunction.ITEM_COUNT_INPUT, 
                RegisterFunction.USE_POINTS,
                RegisterFunction.RECEIVE_BY_METHOD, 
                RegisterFunction.CHANGE_DISCOUNT_PRICE,
                RegisterFunction.CHANGE_DISCOUNT_RATE, 
                RegisterFunction.SUBTOTAL_DISCOUNT_PRICE,
                RegisterFunction.SUBTOTAL_DISCOUNT_RATE, 
                RegisterFunction.TAX_DISCOUNT,
                RegisterFunction.SUBTOTAL_TAX_DISCOUNT,
                RegisterFunction.CREDIT_SALE, 
                RegisterFunction.CHANGE_ITEM_PRICE,
                RegisterFunction.TOGGLE_RETURN_MODE, 
                RegisterFunction.GOODS_SELECT, 
                RegisterFunction.CUSTOMER_HISTORY, 
                RegisterFunction.GOODS_INFO,
                RegisterFunction.CHANGE_ALL_METHOD,
                RegisterFunction.ENTER,
                RegisterFunction.ENTER2,
                RegisterFunction.AKNOWREDGMENT,
                RegisterFunction.PRINT_RECEIPT,
                RegisterFunction.OPEN_DRAWER,
                RegisterFunction.HELP
            }
        )
    );
    registerEditKeyConfig.setValueKeys(
        registerEditKeys.getKeys(
            new RegisterFunction[] {
                RegisterFunction.CHANGE_DISCOUNT_PRICE, 
                RegisterFunction.CHANGE_DISCOUNT_RATE, 
                RegisterFunction.ENTER, 
                RegisterFunction.ENTER2,
                RegisterFunction.CHANGE_ITEM_PRICE,
                RegisterFunction.ITEM_COUNT_INPUT, 
                RegisterFunction.CUSTOMER_SELECT,
                RegisterFunction.USE_POINTS
            }
        )
    );

    registerEdit.setKeyConfig(registerEditKeyConfig);

    registerEdit.addListener(RegisterEdit.EditEvent.class, this, "registerEditEvent");
  }


  /**
   * IgnoredEvent does nothing, SpecialKeyEvent runs the key's function through processFunc, and
   * InputEvent passes the typed text to the matching setter. Any other event type throws
   * IllegalStateException.
   */
  @EventHandler public void registerEditEvent(RegisterEdit.EditEvent e) {

    if (log.isTraceEnabled()) log.trace("registerEditEvent " + e);
    
    clearWarning();
    
    if (e instanceof RegisterEdit.IgnoredEvent) {
      
      
    } else if (e instanceof RegisterEdit.SpecialKeyEvent) {
      
      RegisterEdit.SpecialKeyEvent keyEvent = (RegisterEdit.SpecialKeyEvent)e;
      RegisterFunction func = registerEditKeys.getFunction(keyEvent.key);
      processFunc(func);
      
    } else if (e instanceof RegisterEdit.InputEvent) {
      
      RegisterEdit.InputEvent itemEvent = (RegisterEdit.InputEvent) e;      
      // If the key has no function, getFunction yields null and switching on it throws
      // NullPointerException. The SUBTOTAL cases call the plain item setters with the text, not
      // the subtotal variants that first select a subtotal row.
      switch (registerEditKeys.getFunction(itemEvent.key)) {
        case CHANGE_DISCOUNT_RATE:
          setDiscountRate(itemEvent.text);
          break;
        case CHANGE_DISCOUNT_PRICE:
          setDiscountPrice(itemEvent.text);
          break;
        case CHANGE_ITEM_PRICE:
          setItemPrice(itemEvent.text);
          break;
        case SUBTOTAL_DISCOUNT_RATE:
          setDiscountRate(itemEvent.text);
          break;
        case SUBTOTAL_DISCOUNT_PRICE:
          setDiscountPrice(itemEvent.text);
          break;
        case ENTER:
          valueWithEnter(itemEvent.text);
          break;
        case ENTER2:
          valueWithEnter(itemEvent.text);
          break;
        case ITEM_COUNT_INPUT:
          itemCountInput(itemEvent.text);
          break;
        case CUSTOMER_SELECT:
          customerSelect(itemEvent.text);
          break;
        case USE_POINTS:
          usePoints(itemEvent.text);
          break;
        default:
          throw new IllegalStateException();
        }
    
    } else throw new IllegalStateException();
  }

  /**
   * Passing null to a value function makes it prompt for the value in a dialog, unlike the
   * InputEvent path, which supplies the typed text. Functions with no case here show the not-ready
   * message.
   */
  protected void processFunc(RegisterFunction func) {

    if (log.isTraceEnabled()) log.trace("processSingleFunc:" + func);

    switch (func) {
    
    // Desk buttons 1 to 4 map to model indices 0 to 3; selectModel beeps when the index has no
    // model.
    case SELECT_CASHDESK_1: selectModel(0); break;
    case SELECT_CASHDESK_2: selectModel(1); break;
    case SELECT_CASHDESK_3: selectModel(2); break;
    case SELECT_CASHDESK_4: selectModel(3); break;

    case DELETE_ONE_ITEM: deleteOneItem(); break;
    case DELETE_ALL_ITEMS: deleteAllItems(); break;
    
    case CHANGE_DISCOUNT_RATE: setDiscountRate(null); break;
    case CHANGE_DISCOUNT_PRICE: setDiscountPrice(null);break;
    case CHANGE_ITEM_PRICE: setItemPrice(null); break;
    
    case SUBTOTAL_DISCOUNT_RATE:
      setSubtotalDiscountRate(null);
      break;
    case SUBTOTAL_DISCOUNT_PRICE:
      setSubtotalDiscountPrice(null);
      break;
    case TAX_DISCOUNT:
      setTaxDiscountPrice();
      break;
    case SUBTOTAL_TAX_DISCOUNT:
      setSubtotalTaxDiscount();
      break;
    
    case TOGGLE_RETURN_MODE:
      toggleReturnMode();
      break;
    
    
    case ENSURE_SUBTOTAL:
      ensureSubTotal();
      break;
    
    case MANKEN:
      registerEdit.inputManken();
      break;
    
    case ENTER :
    case ENTER2 :
      cashSale();
      break;
    
    case ITEM_COUNT_INPUT:
      itemCountInput(null);
      break;
    
    // Fixed counts go through setGoodsQuantity, which flips the sign for a return line, so
    // ITEM_COUNT_2 on a line of -1 gives -2.
    case ITEM_COUNT_1: setGoodsQuantity(new GsQuantity(1)); break;
    case ITEM_COUNT_2: setGoodsQuantity(new GsQuantity(2)); break;
    case ITEM_COUNT_3: setGoodsQuantity(new GsQuantity(3)); break;
    case ITEM_COUNT_4: setGoodsQuantity(new GsQuantity(4)); break;

    case PREVIOUS_LINE:
      previousLine();
      break;
    
    case NEXT_LINE:
      nextLine();
      break;
    
    case SUSPEND_SESSION:
      suspendModel();
      break;
    
    case CUSTOMER_SELECT:
      customerSelect(null);
      break;
    
    case CUSTOMER_HISTORY:
      customerHistory();
      break;
    
    case USE_POINTS:
      usePoints(null);
      break;
    
    case RECEIVE_BY_METHOD:
      receiveByMethod();
      break;

    case CREDIT_SALE:
      creditSale();
      break;
    
    case GOODS_SELECT:
      goodsSelect();
      break;

    case CHANGE_ALL_METHOD:
      resetAllItemStatus();
      break;
    
    case GOODS_INFO: 
      goodsInfo();
      break;
    case AKNOWREDGMENT:
      receiveAmount();   
      break;
    case PRINT_RECEIPT:
      reprintPrevious();
      break;
    case OPEN_DRAWER: 
      openDrawer();
      break;
    
    case HELP:
      showHelp();
      break;
      
    default:
        showNotReady(func);
        break;    
    }
  }

  protected void showNotReady(RegisterFunction func) {
    Dialogs.showMessage(registerGrid.getControl(), "まだ作成していません　。。。 " + func + "");
  }
  
  /**
   * Text confirmed with an enter key is treated as a scanned barcode.
   */
  protected void valueWithEnter(String value) {
    
    if (log.isTraceEnabled()) log.trace("valueWithEnter " + value);
    
    barcodeInput(value);
  }

  /**
   * Checks, in order, that there are items, that a required customer is set and that the payment
   * list is valid. It then closes the subtotal and locks editing while cash is collected. Every
   * early return after locking unlocks the model again, so a cancelled sale can still be edited.
   */
  protected void cashSale() {

    if (log.isTraceEnabled()) log.trace("cashSale");

    if (currentModel.getItemCount() == 0) {
      showError("販売商品の登録がありません");
      return;
    }

    if (currentModel.isCustomerRequired() && 
        currentModel.getTrade().ctd_customer_id == null) {
      showError("顧客を指定してください");
      return;
    }
    
    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();

    if (!status.isValid()) {
      showError(status.getMessage());
      return;
    }

    
    // Closing the subtotal before locking makes the later status and dialogs see the final totals.
    currentModel.closeSubtotal();
    
    currentModel.setEditable(false);
    PaymentList onSalesReceiving = currentModel.getPaymentList();
    // A negative balance means money is still owed. Example: with a balance of -1200 the dialog
    // shows 1200 short. Entering 1000 leaves -200, shows the shortage and asks again; entering
    // 5000 leaves a positive balance and ends the loop.
    if (status.getBalance().isNegative()) {
      
    loop:
      while (true) {
        
        String message = "";
        message += "不足：" + status.getBalance().negate() + "円\n";
        message += "現計：お預かり金額を入力してください";
        
        GsMoney cashEntrusted = GsMoney.ZERO;
        String value = NumberInputDialog.input(
            registerGrid.getControl(), 
            "現計", 
            message, 
            font, 
            session,
            true
        );

        if (log.isTraceEnabled()) log.trace("value[" + value + "]");

        if (value == null) { currentModel.setEditable(true); return; }
        // Empty input stands for the exact amount owed, so with a balance of -1200 it records 1200
        // in cash.
        if (value.length() == 0) cashEntrusted = status.getBalance().negate();
        else {
          try {
            // parseInt rejects non-digits and values beyond int range, and both end the sale
            // attempt with an error.
            cashEntrusted = new GsMoney(Integer.parseInt(value));
          } catch (Exception e) {
            showError("入力数値が異常です");
            currentModel.setEditable(true);
            return;
          }
          if (!cashEntrusted.isPositive()) {
            showError("正の数を入力してください");
            currentModel.setEditable(true);
            return;
          }          
        }
        
        onSalesReceiving.setCash(cashEntrusted);
        status = onSalesReceiving.getStatus();
        assert status.isValid();
        // The loop ends once the balance is zero or positive, meaning the cash covers the total.
        if (!status.getBalance().isNegative()) break loop;
        
        showMessage("金額が不足しています");
        // The rejected cash is withdrawn and the status recomputed, so the next prompt shows the
        // shortfall without that entry.
        onSalesReceiving.cancelCash();
        status = onSalesReceiving.getStatus();
      }
    }

    boolean yes;
    // Trades that need a customer confirm through SaleCompletionPanel; all others use the simpler
    // ConfirmPanel.
    if (currentModel.isCustomerRequired()) {
      yes = SaleCompletionPanel.showDialog(
          registerGrid.getControl().getShell(), 
          font, 
          session, 
          currentModel
      );
    } else {
      yes = ConfirmPanel.showDialog(
          registerGrid.getControl().getShell(), 
          font, 
          session, 
          currentModel
      );
    }

    if (!yes) {
      onSalesReceiving.cancelCash();
      currentModel.setEditable(true);
      return;
    }

    // The local payment list is read here because endOfSales detaches currentModel and moves on to
    // another model.
    GsMoney entrusted = onSalesReceiving.getEntrusted();
    GsMoney change = onSalesReceiving.getChange();

    getCustomerDisplay().showChange(entrusted, change);
    
    // endOfSales commits, prints and switches models; the change message is set afterwards so it
    // stays visible on the next sale.
    endOfSales();

    if (change.isZero()) {
      showMessage("お釣りはありません");
    } else {
      showMessage("お釣り：" + change.toString() + " 円");
    }
  }

  /**
   * A credit sale is allowed only when the feature is enabled, there are items, the payment list
   * has no error, money is still owed and a customer is set. A warning-rank customer needs a yes
   * first. After locking the model, each failed or cancelled step unlocks it again.
   */
  protected void creditSale() {

    if (!SysConfig.isEnabled(Feature.CREDIT_SALE)) {
      beep();
      return;
    }
    
    if (currentModel.getItemCount() == 0) {
      showError("販売商品がありません");
      return;
    }

    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    if (status.hasError()) {
      showError(status.getMessage());
      return;
    }
    // A balance of zero or more means nothing is left unpaid, so there is nothing to sell on
    // credit.
    if (status.getBalance().compareTo(GsMoney.ZERO) >= 0) {
      showError("売掛にする必要はありません");
      return;
    }

    if (currentModel.getTrade().ctd_customer_id == null) {
      showError("顧客が指定されていません");
      return;
    }

    CustomerRank rank = currentModel.getTrade().getCustomer().getRank();
    if (rank != null && rank.isWarning()) {
      boolean yes = YesNoDialog.confirm(
            registerGrid.getControl(),
            "売掛チェック",
            "顧客ランクは["+rank.crn_name+"]です\n売掛を行ってよいのですか？",
            font, session);
      if (!yes) return;
    }


    currentModel.closeSubtotal();
    currentModel.setEditable(false);

    // Asks for an optional cash deposit. Zero is accepted, and empty input fails parseInt and is
    // reported as an invalid number.
    String value = NumberInputDialog.input(
        registerGrid.getControl(),
        "掛売",
        "掛売：現金内金があれば入力してください（無しは０）",
        font,
        session,
        false
    );
    if (value == null) { currentModel.setEditable(true); return; }
    GsMoney cashEntrusted;
    try {
      cashEntrusted = new GsMoney(Integer.parseInt(value));
    } catch (Exception e) {
      showError("入力数値が異常です");
      currentModel.setEditable(true);
      return;
    }
    if (cashEntrusted.isNegative()) {
      showError("０以上の数を入力してください");
      currentModel.setEditable(true);
      return;
    }
    
    PaymentList receiving = currentModel.getPaymentList();
    receiving.setCash(cashEntrusted);
    
    PaymentList.PaymentStatus depositStatus = receiving.getStatus();
    assert depositStatus.isValid();
    // The deposit must leave something owed. Example: owed 3000, deposit 1000 gives -1000 and the
    // sale proceeds; deposit 3000 gives 0, so the cash is withdrawn and the user is told to use a
    // cash sale.
    if (depositStatus.getBalance().compareTo(GsMoney.ZERO) >= 0) {
      showError("売掛になりません。現計にしてください");
      receiving.cancelCash();
      currentModel.setEditable(true);
      return;
    }

    // Sets or clears the person in charge on every credit sale, so a value from an earlier attempt
    // does not stay.
    Person person = selectInCharge(currentModel.getTrade().getCustomer());
    
    if (person != null) {
    
      if (log.isTraceEnabled()) log.trace("ctd_in_charge_id ... "+person);
      
      currentModel.getTrade().ctd_in_charge_id = person.f_id;      
    
    } else {
      
      currentModel.getTrade().ctd_in_charge_id = null;
      
    }
    
    boolean yes = SaleCompletionPanel.showDialog(
        registerGrid.getControl().getShell(), 
        font, 
        session, 
        currentModel
    );

    if (yes) {
      
      // A credit sale clears the customer display instead of showing change.
      getCustomerDisplay().clear();

      endOfSales();
      
    } else {
      currentModel.getPaymentList().cancelCash();
      currentModel.setEditable(true);
    }
  }

  /**
   * Returns the customer's own person in charge when set. Otherwise it offers the members of the
   * customer's group in a selection dialog, and returns null when the group has no members. The
   * persons and labels arrays are built from the same members array, so index i of one matches
   * index i of the other.
   */
  protected Person selectInCharge(Customer customer) {
    
    if (customer.getInCharge() != null) {
      return customer.getInCharge();
    }
    
    GroupMember.Store memberStore = session.getStore(GroupMember.class);

    GroupMember [] members = (
        memberStore.findByGroup(customer.cst_group_id)
    );

    if (members.length == 0) return null;

    Person [] persons = 
      new ArrayConverter<GroupMember,Person>(Person.class) {
        @Override
        public Person convert(GroupMember member) {
          return member.getPerson();
        }  
    }.convertAll(members);

    String [] labels = new ArrayConverter<GroupMember,String>(String.class) {
      @Override
      public String convert(GroupMember member) {
        // A member with an empty title is shown by name only; otherwise the title follows in
        // full-width brackets.
        if (member.grm_title.length() == 0) return member.getPerson().psn_name;
        else return member.getPerson().psn_name + "（" + member.grm_title+"）";
      }  
    }.convertAll(members);

    return (SelectDialog.select(
        registerEdit.getControl(), "担当者選択", labels, persons, font, session)
    );
  }

  /**
   * Finishes the current sale in a fixed order. The open transaction is rolled back and the cache
   * cleared, and a fresh transaction takes the trace stamps, interim goods and cash balances.
   * Commit then detaches the model, and the pending actions run after the commit. Printing
   * follows, then the finished model leaves the list and a new transaction and model start.
   */
  protected void endOfSales() {

    // Whatever the open transaction holds is discarded, and the session cache is cleared so the
    // following reads come from the database.
    transaction.rollback();
    session.clearCache();
    transaction = session.beginTransaction();
    
    Terminal terminal = Terminal.getCurrent();
    Staff staff = StaffLogin.getStaff(registerEdit.getControl(), session);
    
    if (log.isTraceEnabled()) log.trace("endOfSales " + terminal + "," + staff.getName());
    
    Trace trace = currentModel.getTrace();
    trace.trc_terminal_id = terminal.f_id;
    trace.trc_staff_id = staff.f_id;

    interimGoodsStore.write();
    
    PendingActions transactions = currentModel.getTransactions();
    
    // Each payment is added to this terminal's cash balance under its payment method, in the same
    // transaction as the sale.
    CashBalance.Store balanceStore = session.getStore(CashBalance.class);
    for (PaymentEntry rec: currentModel.getPaymentList().getPayments()) {
      balanceStore.add(terminal.f_id, rec.crc_method_id, rec.crc_amount);
    }
    
    TradeModel previous = currentModel;
    
    commitTransaction();
    
    // The pending actions are captured before commit and run only after commit returns; if commit
    // throws they are never executed.
    transactions.execute(session.getDatabase());
    // commitTransaction nulled currentModel; it is restored without a listener so the printing
    // below can read the finished trade.
    currentModel = previous;
    
    try {
      printInvoices();
    } finally {
      previousModel = currentModel;
      currentModel = null;
    }

    models.remove(previous);
    
    // startTransaction may drop or add models to match the trades it finds, so the next current
    // model is chosen only after it runs.
    startTransaction();

    if (models.size() > 0) setCurrentModel(0);
    else newCurrentModel();
  }

  /**
   * INVOICE and BILL open the drawer and print a report whose title depends on the charge flag;
   * every other type prints a slip. The slip viewer then opens if the model has a slip.
   */
  protected void printInvoices() {
    
    InvoiceType t = currentModel.getTrade().getInvoiceType();
    switch (t) {

      case INVOICE:
        slipPrintService.openDrawer();
        printInvoice(false);
        break;
      case BILL:
        slipPrintService.openDrawer();
        printInvoice(true);
        break;
      default: printSlip(); break;
    }
    showSlip();
  }
  
  
  /**
   * Only sales that ended with a slip can be reprinted; invoice and bill sales are refused with a
   * message.
   */
  protected void reprintPrevious() {
    
    if (previousModel == null) {
      showError("直前の売上がありません");
      return;
    }
    
    InvoiceType t = previousModel.getTrade().getInvoiceType();
    switch (t) {

      case INVOICE:
      case BILL:
        showError("直前の売上はレシート発行対象ではありません");
        return; 
      default: 
        slipPrintService.printSlip(previousModel, 1);
        return;
    }
  }

  /**
   * A runtime error while printing is shown as a message, so endOfSales still goes on to show the
   * slip and pick the next model.
   */
  protected void printSlip() {
    try {
      slipPrintService.printSlip(currentModel, null);      
    } catch (RuntimeException e) {
      Dialogs.showMessage(getShell(), e.getMessage());
    }
  }

  protected void printInvoice(boolean charge) {
    InvoiceReport.print(
        registerGrid.getControl(), session, 
        currentModel,
        charge ? "請求書" : "納品書", false
    );
  }

  protected void showSlip() {

    if (!currentModel.hasSlip()) return;

    SlipViewer.show(
        getShell(),
        currentModel
    );
  }
  /**
   * Barcodes matching the receipt format are refused here. Goods barcodes add a line, possibly
   * with a price from the barcode, and customer barcodes set the customer. Unknown barcodes can be
   * quickly registered as interim goods, except in return mode.
   */
  protected void barcodeInput(String jan) {


    if (log.isTraceEnabled()) log.trace("barcodeInput " + jan);
    
    if (soundData != null)
    	SoundPlayer.play(soundData.getReadSound());
    
    Integer serial = instoreJan.getReceiptFormat().decode(jan);
    if (serial != null) {
      showError("ここでのレシート番号入力は無効です");
      return;
    }
    
    JanCodeInfo jancodeInfo = (
        findGoodsByJan(jan)
    );
    if (jancodeInfo == null) {

      if (returnMode) {
        showError("バーコード未登録です。返品できません");
        return;
      }
      
      // Interim goods live in a map that is reset at each startTransaction and after each write,
      // so a barcode registered earlier is reused only within the same open transaction.
      InterimGoods interimGoods = interimGoodsStore.findInterimGoods(jan);
      if (interimGoods == null) {
        boolean yes =   YesNoDialog.confirm(
            registerGrid.getControl(),
            "バーコード未登録",
            "バーコードが未登録です。簡易登録しますか？",
            font,
            session
        );
        if (!yes) return;
        interimGoods = makeInterimGoods(jan);
        if (interimGoods == null) return;
      }
      // Interim goods skip goodsInput and its price prompts; the price entered at registration is
      // used as the sales price.
      addGoodsItem(interimGoods.goods, null, interimGoods.salesPrice, null);
      return;
    }

    DbRecord rec = jancodeInfo.record;
    if (rec instanceof Customer) setCustomer((Customer)rec);
    if (rec instanceof GoodsRecord) goodsInput((GoodsRecord)rec, jancodeInfo.price);
  }

  /**
   * Prompts for an extra name when the goods require one, then for the tax-included sales price
   * when it is variable and no price came with the barcode, then for the tax-excluded purchase
   * price when that is variable. Cancelling, or entering a non-number, drops the item without a
   * message.
   */
  protected void goodsInput(GoodsRecord goods, Integer specPrice) {

    if (log.isTraceEnabled()) log.trace("goodsInput:" + goods.gds_name);

    String extraName = null;
    if (goods.gds_has_extra_name) {
      extraName = InputDialog.prompt(
          registerGrid.getControl().getShell(),
          "追加名",
          "商品名に追加して記録する名称を入力してください",
          null
      );
      if (extraName == null) return;
    }


    // Stays null for goods with a fixed sales price and no barcode price, and is passed to
    // addGoods as null.
    GsPrice salesPrice = null;
    if (specPrice == null) {

      String message = null;
      if (goods.gds_var_sales_price) message = "可変売価(込)入力：" + goods.getDisplayName();

      while (message != null) {

        String priceStr = NumberInputDialog.input(
            registerGrid.getControl(), 
            "税込売価入力", 
            message, 
            font, 
            session,
            false
        );
        if (priceStr == null) return;
        try {
          salesPrice = new GsPrice(Integer.parseInt(priceStr));
        } catch (Exception e) {
          return;
        }
        // A negative price replaces the prompt text with a warning and asks again; zero is
        // accepted. Example: entering -100 brings the prompt back, entering 0 ends the loop.
        if (salesPrice.isNegative()) {
          message = "税込売価に負値は指定できません";
          continue;
        }
        message = null;
      }
    } else {

      salesPrice = new GsPrice(specPrice);
    }
    GsPrice purchasePrice = null;
    if (goods.gds_var_purchase_price) {
      String message = "可変仕入価(別)入力：" + goods.getDisplayName();
      while (message != null) {
        String priceStr = NumberInputDialog.input(
            registerGrid.getControl(), 
            "税別仕入価入力", 
            message, 
            font,
            session,
            false
        );
        if (priceStr == null) return;
        try {
          purchasePrice = new GsPrice(Integer.parseInt(priceStr));
        } catch (Exception e) {
          return;
        }
        if (purchasePrice.isNegative()) {
          message = "仕入価格に負値は指定できません";
          continue;
        }
        message = null;
      }
    }
    addGoodsItem(goods, extraName, salesPrice, purchasePrice);
  }
  
  /**
   * Adds the line with quantity one, or minus one in return mode, then shows on the customer
   * display the amount still owed, the goods reading, the quantity and the line amount.
   */
  private void addGoodsItem(GoodsRecord goods, String extraName, GsPrice salesPrice, GsPrice purchasePrice) {
    
    if (soundData != null) {
      SoundPlayer.play(soundData.getAddSound());
    }
      
    TradeModel.GoodsItem goodsItem = currentModel.addGoods(
        goods, 
        salesPrice,
        purchasePrice, 
        returnMode ? GsQuantity.MINUS_ONE : GsQuantity.ONE, 
        extraName
    );

    TradeGoods tradeGoods = goodsItem.getRecord();
    // The display shows the negated balance, so a balance of -1500 appears as 1500 due.
    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    IGoods cdGoods = new IGoods() {
      @Override public String getYomi() {
        return goods.gds_yomi;
      }
    };
    getCustomerDisplay().showGoods(
        status.getBalance().negate(),
        cdGoods,
        tradeGoods.ctg_quantity,
        tradeGoods.getSalesAmount()
    );
  }
  
  private void goodsSelect() {
    goodsSelector.open(getShell(), session, font);
  }
  
  private void customerHistory() {
    
    if (log.isTraceEnabled()) log.trace("customerHistory");
    
    Customer customer = currentModel.getTrade().getCustomer();
    if (customer == null) {
      showError("顧客が指定されていません");
      return;
    }
    
    new CustomerHistoryDialog(getShell()).open(session, customer);
  }
  
  /**
   * selectedGoodsItem shows the error and returns null for an empty model, no selection, a locked
   * line or a non-goods row, so the cast below only runs on a goods line.
   */
  protected void goodsInfo() {
    
    if (selectedGoodsItem() == null) return;
    
    TradeGoods tradeGoods = 
        (TradeGoods)currentModel.getItem(registerGrid.getSelectedRow()).getRecord();
    new GoodsInfoDialog(
        registerGrid.getControl(), 
        true
    ).open(session, tradeGoods.getGoods());
  }
  
  /**
   * changeAllMethod returns the method now applied to all lines, and its description is shown to
   * the user.
   */
  protected void resetAllItemStatus() {
    
    if (currentModel.getItemCount() == 0) {
      showError("対象がありません");
      return;
    }
  
    TradeGoods.Method method = currentModel.changeAllMethod();
    
    showMessage("すべてを「" +method.desc + "」状態にしました");
  }
  
  /**
   * A positive amount prints a receipt for that amount, and zero or a negative amount reprints the
   * previous sale's receipt if there is one. Example: 0 after a sale reprints that sale's receipt;
   * 500 prints a receipt for 500. Cancel or a non-number returns silently.
   */
  protected void receiveAmount() {
    
    String message = "領収金額を入力してください";    
    if (previousModel != null) message += "（０は前回販売金額）";

    String input = NumberInputDialog.input(
      registerGrid.getControl(),
      "領収金額",
      message, 
      font, 
      session, 
      false
    );
        
    if (input == null) return ;
    
    GsMoney price = GsMoney.ZERO;
    try {
      price = new GsMoney(Integer.parseInt(input));
    } catch (Exception e) { return; }
      
    if (price.isNotPositive()) {
      if (previousModel==null) return;
      slipPrintService.printModelReceipt(previousModel);
    } else {
      slipPrintService.printAmountReceipt(price);
    }
  }
  
  protected void openDrawer() {

    if (log.isTraceEnabled()) log.trace("openDrawer");

    slipPrintService.openDrawer();
  }

  protected void showHelp() {
    (
        new HelpLocation("window/register/register/TabRegister.html")
    ).show();
  }

  /**
   * Loops until a tax-included price is confirmed or registration is abandoned. Cancelling the
   * price dialog asks whether to stop; answering no shows the price dialog again. A non-number
   * also asks again without a message. The result is held in interimGoodsStore and written to the
   * database only at the next commit.
   */
  protected InterimGoods makeInterimGoods(String barcode) {
    
    if (log.isTraceEnabled()) log.trace("makeInterimGoods " + barcode);
    
    while (true) {
      String priceStr = NumberInputDialog.input(
          registerGrid.getControl(),
          "税込価格入力",
          "この商品の税込価格を入力してください",
          font,
          session,
          false
      );
      if (priceStr == null) {
        boolean yes = YesNoDialog.confirm(
            registerGrid.getControl(),
            "登録中止",
            "簡易登録を中止しますか？",
            font,
            session
        );
        if (!yes) continue;
        return null;
      }
      GsPrice incPrice;
      try {
        incPrice = new GsPrice(Integer.parseInt(priceStr));
      } catch(Exception e) {
        continue;
      }
      
      boolean yes = YesNoDialog.confirm(
          registerGrid.getControl(),
          "価格の確認",
          "税込価格は " + incPrice.toString() + "円でいいですか？",
          font,
          session
      );
      if (!yes) continue;
      return interimGoodsStore.addInterimGoods(barcode, incPrice);
    }
  }

  /**
   * Locked lines cannot be deleted. Deleting a subtotal row that is not the last row needs
   * confirmation. When the last item goes and a customer was set, the customer is cleared as well;
   * otherwise the display shows what the deletion took off. Example: a total of 5000 falling to
   * 4200 sends 800.
   */
  protected void deleteOneItem() {

    int row = registerGrid.getSelectedRow();
    if (row < 0) return;

    TradeModel.Item<?> item = currentModel.getItem(row);

    if (item.isLocked()) {
      showError("削除できません");
      return;
    }
    
    // The sales total is captured before removal so the difference can be shown afterwards.
    GsMoney beforeTotal = currentModel.getTrade().ctd_sales_price;
    
    DbRecord rec = item.getRecord();
    
    if (rec instanceof TradeGroup) {
      if (row < currentModel.getItemCount() - 1) {
        boolean yes = YesNoDialog.confirm(
            registerGrid.getControl(),
            "小計行の削除", 
            "途中の小計行を削除して良いのですか？", font, session);
        if (!yes) return;
      }
    }
    if (log.isTraceEnabled()) log.trace("deleteOneItem " + row);
    
    currentModel.removeItem(row);
    
    if (currentModel.getItemCount() == 0 && currentModel.getTrade().ctd_customer_id != null) {
      currentModel.setCustomer(null);
      customerPanel.setCustomerId(null);
      showMessage("顧客指定を取り消しました");
      getCustomerDisplay().clear();
    } else {
      PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
      GsMoney afterTotal = currentModel.getTrade().ctd_sales_price;
      getCustomerDisplay().showDeleted(status.getBalance().negate(), beforeTotal.subtract(afterTotal).toValue());
    }
  }

  /**
   * Confirmation is asked only when items exist; clear runs in both cases, so an empty model is
   * cleared without a question.
   */
  protected void deleteAllItems() {

    if (log.isTraceEnabled()) log.trace("deleteAllItems");

    if (currentModel.getItemCount() > 0) {
      boolean yes = YesNoDialog.confirm(
          registerGrid.getControl(),
          "一括削除",
          "入力中のデータをすべてクリアしますか？",
          font,
          session
      );
      if (!yes) return;
    }
    currentModel.clear();
    getCustomerDisplay().clear();
  }

  /**
   * Moves the selection to the subtotal row at or after the cursor, creating one if needed, then
   * applies the rate there.
   */
  protected void setSubtotalDiscountRate(String s) {

    if (!selectSubtotalRow()) return;
    setDiscountRate(s);
  }

  protected void setSubtotalDiscountPrice(String s) {

    if (!selectSubtotalRow()) return;
    setDiscountPrice(s);
  }

  protected void setSubtotalTaxDiscount() {

    if (log.isTraceEnabled()) log.trace("setSubtotalTaxDiscountPrice");

    if (!selectSubtotalRow()) return;
    setTaxDiscountPrice();
  }

  /** Selects the next subtotal row from the current one, creating a subtotal when none follows. */
  private boolean selectSubtotalRow() {
    // Example: with rows goods 0, goods 1, subtotal 2, goods 3 and row 1 selected, the scan stops
    // at 2 and selects it. With row 3 selected the scan runs past the end, and closeSubtotal adds
    // a subtotal.
    if (!checkHasItem()) return  false;
    int row;
    for (row = registerGrid.getSelectedRow(); row < currentModel.getItemCount(); row++) {
      if (currentModel.getItem(row) instanceof TradeModel.GroupItem) {
        registerGrid.setSelection(row, 0);
        break;
      }
    }
    if (row >= currentModel.getItemCount()) currentModel.closeSubtotal();
    return true;
  }

  /**
   * The rate must be 0 to 99; inputValue returns -1 on cancel or invalid input, which ends the
   * call. The amount due is taken before and after, so the display gets the new amount due, the
   * rate and the reduction. Example: due 2000 falling to 1900 at 5 percent sends 1900, 5 and 100.
   */
  protected void setDiscountRate(String s) {

    if (!checkHasItem()) return;

    int row = registerGrid.getSelectedRow(); 
    if (currentModel.getItem(row).isLocked()) {
      showError("設定できません");
      return;      
    }

    if (log.isTraceEnabled()) log.trace("setDiscountRate " + s);
    
    int value = inputValue(s, "割引率");
    if (value < 0) return;

    if (value >= 100) {
      showError("割引率が不適当です");
      return;
    }

    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    GsMoney beforePayment = status.getBalance().negate();

    currentModel.setDiscountRate(row, value);
    
    status = currentModel.getPaymentList().getStatus();
    GsMoney afterPayment = status.getBalance().negate();
    
    getCustomerDisplay().showDiscountRate(afterPayment, value, beforePayment.subtract(afterPayment).toValue());
  }

  /**
   * A cancelled or invalid input gives -1 from inputValue, which becomes a negative GsMoney and
   * ends the call. The display is given the amount entered, not a before-and-after difference.
   */
  protected void setDiscountPrice(String s) {

    if (!checkHasItem()) return;

    int row = registerGrid.getSelectedRow(); 
    if (currentModel.getItem(row).isLocked()) {
      showError("設定できません");
      return;      
    }

    if (log.isTraceEnabled()) log.trace("setDiscountPrice " + s);

    GsMoney value = new GsMoney(inputValue(s, "値引額"));
    if (value.isNegative()) return;

    currentModel.setDiscountPrice(row, value);
    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    GsMoney afterPayment = status.getBalance().negate();
    
    getCustomerDisplay().showDiscount(afterPayment, value.toValue());
  }

  /**
   * applyTaxDiscount returns the discount it applied, and that amount is shown on the customer
   * display.
   */
  protected void setTaxDiscountPrice() {

    if (!checkHasItem()) return;

    int row = registerGrid.getSelectedRow(); 
    if (currentModel.getItem(row).isLocked()) {
      showError("設定できません");
      return;      
    }

    if (log.isTraceEnabled()) log.trace("setTaxDiscountPrice");
    GsMoney value = currentModel.applyTaxDiscount(row);
    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    GsMoney afterPayment = status.getBalance().negate();
    
    getCustomerDisplay().showDiscount(afterPayment, value.toValue());
  }

  /**
   * Interim goods cannot be repriced. For variable-price goods only the line changes. For
   * fixed-price goods the new price is also recorded in the temporary price store under this
   * terminal, goods and logged-in staff. Unlike the discount setters, zero is rejected here,
   * because inputValue's -1 and an entered 0 both fail the positive check.
   */
  protected void setItemPrice(String s) {

    TradeModel.GoodsItem goodsItem = selectedGoodsItem();
    if (goodsItem == null) return;
    GoodsRecord goods = goodsItem.getGoods();
    
    if (interimGoodsStore.containsGoods(goods.f_id)) {
      showError("簡易登録商品の単価変更はできません");
      return;
    }
    
    if (log.isTraceEnabled()) log.trace("setItemPrice " + s);

    String message;
    boolean recordChange = false;

    if (goods.gds_var_sales_price) {
      message = "可変税込売価";
    } else {
      recordChange = true;
      message = "税込商品単価";
    }

    int priceValue = inputValue(s, message);
    if (priceValue <= 0) return;

    // Read after selectedGoodsItem succeeded, so the row is a valid, unlocked goods line.
    int row = registerGrid.getSelectedRow();
    currentModel.setSalesPrice(row, new GsPrice(priceValue));

    TradeGoods tradeGoods = goodsItem.getRecord();
    GsQuantity quantity = tradeGoods.ctg_quantity;

    if (recordChange) {


      Terminal terminal = Terminal.getCurrent();
      Staff staff = StaffLogin.getStaff(registerGrid.getControl(), session);

      TempPrice.Store priceStore = session.getStore(
          TempPrice.class
      );

      priceStore.record(
          terminal.f_id, 
          tradeGoods.ctg_goods_id, 
          priceValue, 
          staff.f_id
      );
    }

    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    IGoods cdGoods = new IGoods() {
      @Override public String getYomi() {
        return goodsStore.get(tradeGoods.ctg_goods_id).gds_yomi;
      }
    };

    getCustomerDisplay().showGoods(
        status.getBalance().negate(),
        cdGoods,
        quantity,
        tradeGoods.ctg_sales_price.multiply(quantity)
    );
  }

  /**
   * Expects a positive quantity and gives it the sign of the existing line, so a return line stays
   * negative. Example: ITEM_COUNT_3 on a line of -1 sets -3, on a line of 2 sets 3. Rows that are
   * not goods lines are rejected.
   */
  protected void setGoodsQuantity(GsQuantity quantity) {

    if (log.isTraceEnabled()) log.trace("setGoodsAbsQty " + quantity);
    assert quantity.isPositive();

    if (selectedGoodsItem() == null) return;

    int row = registerGrid.getSelectedRow();
    if (row < 0) return;

    DbRecord rec = currentModel.getItem(row).getRecord();
    if (!(rec instanceof TradeGoods)) {
      showError("数量指定はできません");
      return;
    }
    TradeGoods tradeGoods = (TradeGoods)rec;

    assert tradeGoods.ctg_quantity.isNonZero();
    if (tradeGoods.ctg_quantity.isNegative()) {
      quantity = quantity.negate();
    }

    currentModel.setQuantity(row, quantity);

    if (log.isTraceEnabled()) log.trace("setGoodsQuantity " + quantity);

    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
    IGoods cdGoods = new IGoods() {
      @Override public String getYomi() {
        return goodsStore.get(tradeGoods.ctg_goods_id).gds_yomi;
      }
    };

    getCustomerDisplay().showGoods(
        status.getBalance().negate(),
        cdGoods,
        quantity,
        tradeGoods.ctg_sales_price.multiply(quantity)
    );
  }

  /**
   * At the first row the computed index is negative and nothing changes; with no selection the
   * index is -2 and the call also does nothing.
   */
  protected void previousLine() {
    if (log.isTraceEnabled()) log.trace("previousLine");
    int row = registerGrid.getSelectedRow() - 1;
    if (row < 0) return;
    registerGrid.setSelection(row, 0);
  }

  /**
   * With no selection the index becomes 0 and the first row is selected; at the last row nothing
   * changes.
   */
  protected void nextLine() {
    if (log.isTraceEnabled()) log.trace("nextLine");
    int row  = registerGrid.getSelectedRow()+ 1;
    if (row >= currentModel.getItemCount()) return;
    registerGrid.setSelection(row, 0);
  }

  /**
   * A decimal point is allowed only for goods that take fractional quantities, and zero or
   * negative values are refused. Example: "1.5" works only when gds_frac_quantity is set, and "0"
   * is always refused. Any exception inside the try, including one from setGoodsQuantity, ends in
   * the same error message.
   */
  protected void itemCountInput(String s) {

    if (log.isTraceEnabled()) log.trace("itemCountInput " + s);

    if (selectedGoodsItem() == null) return;

    if (s == null) {
      s = NumberInputDialog.input(
          registerGrid.getControl(),
          "数量入力",
          "数量を入力してください",
          font,
          session,
          false
      );
      if (s == null) return;
    }

    TradeGoods tradeGoods = selectedTradeGoods();

    try {
      if (s.indexOf('.') >= 0 && !tradeGoods.getGoods().gds_frac_quantity) throw new Exception();
      GsQuantity quantity = new GsQuantity(Double.parseDouble(s));
      if (quantity.isNotPositive()) {
        throw new Exception();
      }
      setGoodsQuantity(quantity);
    } catch (Exception e) {
      showError("アイテム数量が不適当です");
      return;
    }
  }

  /**
   * Input from an InputEvent is handed to the selection dialog; a cancelled selection returns, and
   * an exception's message is shown as an error.
   */
  protected void customerSelect(String input) {

    if (log.isTraceEnabled()) log.trace("customerSelect " + input);

    Customer customer;
    try {
      customer = CustomerSelectDialog.select(
          registerGrid.getControl(),
          font, session, 
          input
      );
      if (customer == null) return;
    } catch (Exception e) {
      showError(e.getMessage());
      return;
    }
    if (log.isTraceEnabled()) log.trace("選択 ...... " + customer.getName());
    setCustomer(customer);
  }
  
  /**
   * Setting a customer always resets the points payment to zero, so points entered for one
   * customer never carry over to another.
   */
  protected void setCustomer(Customer customer) {
    currentModel.setCustomer(
        customer
    );

    customerPanel.setCustomerId(customer.f_id);
    currentModel.getPaymentList().setPaymentByType(
        PaymentMethod.Type.POINTS, 
        GsMoney.ZERO
    );
    updateTotal();
  }

  /**
   * Returns false and shows the model's message when the subtotal is not valid; otherwise it adds
   * the subtotal and returns true.
   */
  protected boolean ensureSubTotal() {

    if (log.isTraceEnabled()) log.trace("ensureSubTotal");
    
    String error = currentModel.validateSubtotal();
    if (error != null) {
      showError(error);
      return false;
    }

    currentModel.makeSubtotal();
    return true;    
  }

  /**
   * Returns the value entered, or -1 when the dialog is cancelled or the input is not a
   * non-negative int, after showing an error in the invalid case. Callers treat any negative
   * result as abort. Example: "abc" or "-5" shows an error and gives -1; null text opens the
   * dialog first.
   */
  private int inputValue(String s, String name) {

    if (s == null) {
      s = NumberInputDialog.input(
          registerGrid.getControl(),
          name + "入力", 
          name + "を入力してください", font, session, false
      );
      if (s == null) return -1;
    }
    
    try {   
      int value = Integer.parseInt(s);
      if (value < 0) throw new Exception();
      return value;
    } catch (Exception e) {
      showError(name + "が不適当です");
      return -1;
    }      
  }
  
  /**
   * An empty model or no selected row both show the same error and give false.
   */
  private boolean checkHasItem() {
    try {
      if (currentModel.getItemCount() == 0) throw new Exception();
      int row = registerGrid.getSelectedRow(); 
      if (row < 0) throw new Exception();      
      return true;
    } catch (Exception e) {
      showError("操作対象がありません");
      return false;
    }
  }

  /**
   * The cast throws ClassCastException on a subtotal row, which is caught, so subtotal rows,
   * locked lines, no selection and an empty model all show the error and return null.
   */
  private TradeModel.GoodsItem selectedGoodsItem() {
    try {
      if (currentModel.getItemCount() == 0) throw new Exception();
      int row = registerGrid.getSelectedRow();
      if (row < 0) throw new Exception();
      TradeModel.GoodsItem goodsItem = (TradeModel.GoodsItem)currentModel.getItem(row);
      if (goodsItem.isLocked()) throw new Exception();
      return goodsItem;
    } catch (Exception e) {
      showError("操作対象がありません");
      return null;
    }
  }

  /**
   * Does no checks; callers run selectedGoodsItem first so the selected row holds a TradeGoods.
   */
  private TradeGoods selectedTradeGoods() {
    return (TradeGoods)currentModel.getItem(registerGrid.getSelectedRow()).getRecord();
  }

  /**
   * Needs a customer with points. The entered amount is reduced to the customer's holdings, and
   * the points must be reserved before they enter the payment list. Example: holding 300 and
   * entering 500 uses 300 and says so; a failed reserve means another terminal is using the
   * points.
   */
  private void usePoints(String s) {

    RewardsModel rewardsModel = customerPanel.getRewardsModel();

    if (currentModel.getTrade().ctd_customer_id == null) {
      showError("顧客を指定してください");
      return;
    }
    if (rewardsModel.getPoints().isNotPositive()) {
      showError("顧客の保持ポイントがありません");
      return;
    }


    if (s == null) {
      s = NumberInputDialog.input(
          registerGrid.getControl(),
          "ポイントによる支払い",
          "ポイント数を入力してください",
          font, session, false
      );
      if (s == null) return;
    }

    GsMoney points;
    try {
      points = new GsMoney(Integer.parseInt(s));
      if (points.isNegative()) throw new Exception();
    } catch (Exception e) {
      showError("ポイント数が正しくありません");
      return;
    }

    if (points.compareTo(rewardsModel.getPoints()) > 0) {
      showError("ポイント数を切り下げました");
      points = rewardsModel.getPoints();
    }

    if (!rewardsModel.reserve(points)) {
      showError("他の端末でポイント使用中です");
      return;
    }

    currentModel.getPaymentList().setPaymentByType(
        PaymentMethod.Type.POINTS, 
        points
    );
    updateTotal();    
  }

  /**
   * Points chosen in the method dialog go through the same checks as usePoints: customer set,
   * points held, reduced to the holdings, reserved. Other methods are put into the payment list
   * directly, and the display then shows the amount due with the method's name and reading.
   */
  protected void receiveByMethod() {

    Pair<PaymentMethod, GsMoney> result = (
        PaymentMethodDialog.select(
            registerGrid.getControl(),
            font, session, true
        )
    );

    if (result == null) return;

    PaymentMethod method  = result.first;
    GsMoney value = result.second;

    if (method.is(PaymentMethod.Type.POINTS)) {
      if (currentModel.getTrade().ctd_customer_id == null) {
        showError("顧客が指定されていません");
        return;
      }
      RewardsModel rewardsModel = customerPanel.getRewardsModel();

      GsMoney customerPoints = rewardsModel.getPoints();
      if (customerPoints.isNotPositive()) {
        showError("顧客の保持ポイントがありません");
        return;
      }
      if (value.compareTo(customerPoints) > 0) {
        showError("ポイント数を切り下げました");
        value = customerPoints;
      }
      if (!rewardsModel.reserve(value)) {
        showError("他の端末でポイント使用中です");
        return;
      }
    }

    currentModel.getPaymentList().put(method, value);
    updateTotal();

    PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus(); 
    getCustomerDisplay().showPayment(
        status.getBalance().negate(),
        method.cpm_name, 
        method.cpm_yomi,
        value.toValue() 
    );     
  }

  protected void showMessage(String text) {
    warningLabel.setText(text);
  }

  /**
   * Same as showMessage plus a beep, so errors are audible.
   */
  protected void showError(String text) {
    warningLabel.setText(text);
    beep();
  }
  
  protected void clearWarning() {
    warningLabel.setText("");
  }

  protected void beep() { Dialogs.beep(registerGrid.getControl());}
  
  /**
   * A zero total blanks the label; otherwise it shows the total followed by the payment list's
   * summary.
   */
  protected void updateTotal() {
    
    GsMoney total = currentModel.getTrade().ctd_sales_price;
    if (total.isZero()) {
      totalPriceLabel.setText("");
      return;
    }
    
    StringBuilder buf = new StringBuilder();

    buf.append("合計：" + total.toString() + "　");

    buf.append(currentModel.getPaymentList().getSummary());

    totalPriceLabel.setText(buf.toString());
  }

  /**
   * Refused when the model is empty or when the open models already fill the selector. Otherwise
   * the current trade is suspended and committed, and a new transaction begins with a fresh model.
   * startTransaction rebuilds the list from the trades findInvalid returns for this terminal.
   */
  protected void suspendModel() {

    if (log.isTraceEnabled()) log.trace("suspendModel");
    
    if (currentModel.getItemCount() == 0) {
      showError("保留する必要はありません");
      return;
    }
    if (tradeSelector.size() <= models.size()) {
      showError("これ以上保留はできません");
      return;
    }

    interimGoodsStore.write();
    
    currentModel.suspend();
    
    commitTransaction();
    
    startTransaction();

    newCurrentModel();
  }

  /**
   * The same sequence as suspending, ending with the chosen index instead of a new model. The
   * index points into the list as rebuilt by startTransaction, which keeps surviving models in
   * order and appends new ones.
   */
  private void switchModel(int index) {

    interimGoodsStore.write();
    
    currentModel.suspend();
    
    commitTransaction();
    
    startTransaction();
    
    setCurrentModel(index);
  }

  /**
   * Created on first use; its focus callback returns the keyboard focus to the edit field.
   */
  private CustomerDisplay getCustomerDisplay() {
    if (customerDisplay != null) return customerDisplay;
    customerDisplay = CustomerDisplayFactory.create(getShell(), session, new IFocus() {
      @Override public void setFocus() {
        registerEdit.setFocus();
      }
    });
    return customerDisplay;
  }

  private void closeCustomerDisplay() {
    if (customerDisplay == null) return;
    customerDisplay.close();
    customerDisplay = null;
  }

  /**
   * Red on the edit field marks return mode and white marks normal mode; setting the same value
   * again does nothing.
   */
  protected void setReturnMode(boolean value) {
    if (returnMode == value) return;
    returnMode = value;
    if (returnMode) {
      registerEdit.setBackground(Colors.RED);
      registerEdit.setForeground(Colors.WHITE);
    } else {
      registerEdit.setBackground(Colors.WHITE);
      registerEdit.setForeground(Colors.BLACK);
    }
  }

  protected void toggleReturnMode() {
    setReturnMode(!returnMode);
  }

  /**
   * Installs the display's focus handler and starts the transaction. It then resumes the first
   * open trade, or creates a new one when none remain.
   */
  public void enteringTab() {
    
    slipPrintService.getDisplayHost().setFocusHandler(new IFocus() {
      @Override public void setFocus() {
        registerEdit.setFocus();
      }
    });
    registerEdit.setFocus();

    startTransaction();

    if (log.isTraceEnabled()) log.trace("enteringTab " + models.size());

    if (models.size() == 0) {
      newCurrentModel();
    } else {
      setCurrentModel(0);
    }
  }

  /**
   * Holds a quickly registered goods record that is not yet written: flagged interim, with a
   * placeholder name, the scanned barcode and the next goods code. The tax-excluded price is the
   * entered price minus the tax that GsConsumptionTax gives for it at the current date. Example:
   * if getTax returns 100 for 1100, taxExcludedPrice is 1000.
   */
  private class InterimGoods {
    GoodsRecord goods;
    GsPrice salesPrice;
    GsPrice taxExcludedPrice;
    private InterimGoods(String barcode, GsPrice incPrice) {
      this.goods = goodsStore.create();
      this.goods.gds_interim = true;
      this.goods.gds_name = "（商品）";
      this.goods.setJanCode(barcode);
      this.goods.gds_code = goodsStore.nextCode();
      
      this.salesPrice = incPrice;
      GsConsumptionTax tax = GsConsumptionTax.load(session);
      
      GsCustTradeSetting.load(session);
      
	  this.taxExcludedPrice = incPrice.subtract(tax.getTax(new EDate(), incPrice));
    }
    
    /**
     * Writes the goods record, then stores the tax-excluded price as its selling price slot keyed
     * by the goods id.
     */
    private void write() {
      goods.write(null);
	  
      PriceSlot.Store priceSlotStore = session.getStore(PriceSlot.class);
      priceSlotStore.put(goods.f_id, PriceKind.Selling, taxExcludedPrice);
    }
  }

  /**
   * Holds at most one interim goods entry per barcode until write. write persists every entry and
   * then empties the map, and startTransaction empties it as well.
   */
  private class InterimGoodsStore {
    Map<String, InterimGoods> map = new HashMap<String, InterimGoods>();
    private InterimGoods findInterimGoods(String barcode) {
      return map.get(barcode);
    }
    private InterimGoods addInterimGoods(String barcode, GsPrice incPrice) {
      InterimGoods result = new InterimGoods(barcode, incPrice);
      map.put(barcode, result);
      return result;
    }
    /**
     * A linear scan by goods id, used to stop repricing of interim goods.
     */
    public boolean containsGoods(Long goodsId) {
      for (InterimGoods iGoods: map.values()) {
        if (iGoods.goods.f_id.equals(goodsId)) return true;
      }
      return false;
    }
    
    private void write() {
      for (InterimGoods goods: map.values()) goods.write();
      reset();
    }
    private void reset() {
      map = new HashMap<String, InterimGoods>();
    }
  }

  protected InterimGoodsStore interimGoodsStore = new InterimGoodsStore();

  /**
   * The record found for a barcode; price is set only for barcodes in the priced in-store format.
   */
  private static class JanCodeInfo {
    private DbRecord record;
    private Integer price;

    private JanCodeInfo(DbRecord record) {
      this(record, null);
    }

    private JanCodeInfo(DbRecord record, Integer price) {
      this.record = record;
      this.price = price;
    }
  }

  /**
   * Tries, in order: the string index, the in-store goods format, the priced format, the customer
   * format, then the goods JAN lookup. Exactly one match is returned directly, and several matches
   * open a chooser. A cancelled choice returns null, the same as no match at all.
   */
  protected JanCodeInfo findGoodsByJan(String jancode) {

    StringIndex.Store strStore = session.getStore(StringIndex.class);
    GoodsRecord[] goodsArray = strStore.find(jancode, GoodsRecord.class);
    if (goodsArray.length == 1) return new JanCodeInfo(goodsArray[0]);

    // Shows the display names in a selection dialog and returns the chosen record, or whatever the
    // dialog gives when nothing is picked.
    class GoodsChooser {
      public GoodsRecord choose(GoodsRecord[] goodsArray) {
        String[] goodsNames = new ArrayConverter<GoodsRecord, String>(String.class) {
          @Override
          public String convert(GoodsRecord goods) {
            return goods.getDisplayName();
          }
        }.convertAll(goodsArray);
        GoodsRecord goods = SelectDialog.select(
            registerEdit.getControl(), "商品選択", goodsNames, goodsArray, font, session);
        return goods;
      }
    }

    if (goodsArray.length > 0) {
      DbRecord record = new GoodsChooser().choose(goodsArray);
      if (record == null) return null;
      return new JanCodeInfo(record);
    }

    // The decoded code is looked up as a goods code; a code with no goods falls through to the
    // later formats.
    Integer code = instoreJan.getGoodsFormat().decode(jancode);
    if (code != null) {
      GoodsRecord goods = goodsStore.findByCode(code);
      if (goods != null) return new JanCodeInfo(goods);
    }

    // in-store code carrying a price
    InstoreJan.Format priceFormat = instoreJan.getPriceFormat();
    Integer pricedCode = priceFormat.decode(jancode);
    if (pricedCode != null) {
      GoodsRecord goods = goodsStore.findByCode(pricedCode);
      if (goods != null) return new JanCodeInfo(goods, priceFormat.decodePrice(jancode));
    }

    Integer customerCode = instoreJan.getCustomerFormat().decode(jancode);
    if (customerCode != null) {
      Customer customer = customerStore.findByCode(customerCode);
      if (customer != null) return new JanCodeInfo(customer);
    }

    GoodsRecord[] recs = goodsStore.findByJan(jancode);
    if (recs != null && recs.length != 0) {
      if (recs.length == 1) return new JanCodeInfo(recs[0]);
      DbRecord record = new GoodsChooser().choose(recs);
      if (record == null) return null;
      return new JanCodeInfo(record);
    }
    return null;
  }

  protected void setupTradeSelector() {
    tradeSelector.setFocusTarget(registerEdit.getControl());
    tradeSelector.addListener(TradeSelector.SelectEvent.class, this, "tradeSelectorEvent");
  }

  @EventHandler protected void tradeSelectorEvent(TradeSelector.SelectEvent e) {
    selectModel(e.index);
  }
  
  /**
   * Indices outside the open models only beep. Example: desk 3 with two open models beeps.
   * Choosing the model that is already current still suspends, commits and reloads it.
   */
  protected void selectModel(int index) {
    
      if (log.isTraceEnabled()) log.trace("selectModel " + index);
      
      if (index < 0 || models.size() <= index)  {
        beep();
        return;
      }
      switchModel(index);
  }

  /**
   * Any model event ends with a redraw, a total refresh and the desk buttons.
   */
  @EventHandler public void custTradeModelEvent(TradeModel.ModelEvent e) {
    
    // After an addition the row count grows and the new row is selected.
    if (e instanceof TradeModel.ItemAddedEvent) {
      
      TradeModel.ItemAddedEvent added = (TradeModel.ItemAddedEvent)e;
      
      registerGrid.setRowCount(currentModel.getItemCount());
      registerGrid.setSelection(added.row, 0);
      
    } else if (e instanceof TradeModel.ItemRemovedEvent) {

      TradeModel.ItemRemovedEvent removed = (TradeModel.ItemRemovedEvent)e;
      
      registerGrid.setRowCount(currentModel.getItemCount());
      // The selection moves to the row that took the removed one's place, or to the last row.
      // Example: removing row 4 of 5 selects row 3; removing the only item leaves no selection.
      int row = Math.min(removed.row, currentModel.getItemCount() - 1);
      if (row >= 0) registerGrid.setSelection(row, 0);
      
    } else if (e instanceof TradeModel.ItemChangedEvent) {

    } else if (e instanceof TradeModel.ClearedEvent) {


      registerGrid.setRowCount(0);
      // A cleared model may have lost its customer, so the panel is refreshed from the trade.
      customerPanel.setCustomerId(currentModel.getTrade().ctd_customer_id);

    } else if (e instanceof TradeModel.StateChangedEvent) {
      
      
    }
    
    registerGrid.redraw();
    updateTotal();
    tradeSelector.setModels(models);
  }

  /**
   * A single empty model closes without asking: the transaction is rolled back and the display
   * closed. Otherwise, once the user agrees, every open model is deleted in one commit and the
   * session context is cleared before closing.
   */
  protected boolean canClose() {
    
    if (models.size() == 1 && models.get(0).getItemCount() == 0) {
      if (transaction != null) {
        transaction.rollback();
        transaction = null;        
      }
      closeCustomerDisplay();
      return true;
    }

    boolean yes = YesNoDialog.confirm(
        registerGrid.getControl(),
        "レジスターの終了",
        "入力途中のデータがありますが、\n" + "それらを捨ててレジスターを終了しますか？",
        font,
        session
    );
    if (!yes) return false;

    if (transaction == null) transaction = session.beginTransaction();
    try {
      for (TradeModel model: models) model.delete();
      transaction.commit();
    } finally {
      transaction.rollback();
      transaction = null;
    }
    session.setContext(null);
    
    closeCustomerDisplay();
    
    return true;
  }

  /**
   * Interim goods are written, and the current model is committed and detached here, as in
   * suspending. enteringTab begins a new transaction and picks a model again.
   */
  public boolean leavingTab() {
    if (log.isTraceEnabled()) log.trace("leavingTab");
    // Interim goods are written before the commit so they land in the same transaction as the
    // trade that uses them.
    interimGoodsStore.write();
    commitTransaction();
    
    slipPrintService.getDisplayHost().setFocusHandler(null);
    return true;
  }

  /**
   * Requires no open transaction and no current model. It reloads the in-store formats and stores
   * and empties the interim goods. It then keeps only the models whose trades are among this
   * terminal's findInvalid results, and loads the remaining found trades until the selector is
   * full. Example: models A and B with results B and C leave B, then C.
   */
  protected void startTransaction() {
    
    if (log.isTraceEnabled()) log.trace("[[[ startTransaction");
    
    assert transaction == null;
    assert currentModel == null;
      
    instoreJan = InstoreJan.load(session);
    transaction = session.beginTransaction();
    loadStores();
    
    interimGoodsStore.reset();
    CustTrade [] invalidTrades = tradeStore.findInvalid(Terminal.getCurrentId());
    
    if (log.isTraceEnabled()) {
      log.trace("  invalid trades ... ");
      for (CustTrade trade: invalidTrades) {
        log.trace("    " + trade);
      }
    }

    Set<Long> invalidIdSet = new HashSet<Long>();
    for (CustTrade trade: invalidTrades) {
      invalidIdSet.add(trade.f_id);
    }
    for (int i = models.size() - 1; i >= 0; i--) {
      TradeModel model = models.get(i);
      // remove returns false for a trade not in the set, and that model is dropped; a matched id
      // is removed so it is not loaded twice below.
      if (!invalidIdSet.remove(model.getTrade().f_id)) models.remove(i);
    }
    for (Long id: invalidIdSet) {
      if (models.size() >= tradeSelector.size()) break;
      models.add(new TradeModel(session, id));
    }
  }

  /**
   * Requires an open transaction and no current model. When the list is full the last model is
   * dropped from it, and the new model for the logged-in staff and this terminal is put first.
   */
  protected void newCurrentModel() {
    
    if (log.isTraceEnabled()) log.trace("[[[ newCurrentModel");
    
    assert transaction != null;
    assert currentModel == null;
      
    if (models.size() == tradeSelector.size()) models.remove(models.size() - 1);
    
    Staff staff = StaffLogin.getStaff(registerEdit.getControl(), session);

    Terminal term = Terminal.getCurrent();

    currentModel = new TradeModel(session, term, staff);
    
    salesModelFactory.initialize(currentModel, new ETime());
  
    models.add(0, currentModel);
    
    refreshView();
  }

  /**
   * Requires an open transaction and no current model; the chosen model is initialized again with
   * the current time before it is shown.
   */
  private void setCurrentModel(int index) {
    
    if (log.isTraceEnabled()) log.trace("[[[ setCurrentModel " + index);
    
    assert transaction != null;
    assert currentModel == null;
      
    currentModel = models.get(index);
    salesModelFactory.initialize(currentModel, new ETime());

    refreshView();
  }

  /**
   * Adds the event listener that detachModel removes, selects the model in the selector, shows the
   * last row and the total, and leaves return mode. A non-empty model also shows its amount due on
   * the customer display.
   */
  protected void refreshView() {

    currentModel.addListener(
        TradeModel.ModelEvent.class, 
        this, 
        "custTradeModelEvent"
    );


    tradeSelector.setModels(models);
    int index = models.indexOf(currentModel);
    assert index >= 0;
    tradeSelector.select(index);

    customerPanel.setCustomerId(currentModel.getTrade().ctd_customer_id);

    registerGrid.setRowCount(currentModel.getItemCount());
    registerGrid.redraw();
        
    if (currentModel.getItemCount() > 0) registerGrid.setSelection(currentModel.getItemCount()-1, 0);
    updateTotal();
    
    setReturnMode(false);
    
    if (currentModel.getItemCount() != 0) {
        PaymentList.PaymentStatus status = currentModel.getPaymentList().getStatus();
      getCustomerDisplay().showTotal(status.getBalance().negate());
    }
    
  }

  /**
   * Requires an open transaction and a current model; after the commit both are null, so
   * startTransaction can follow.
   */
  protected void commitTransaction() {
    
    if (log.isTraceEnabled()) log.trace("[[[ commitTransaction");
    assert transaction != null;
    assert currentModel != null;
      
    transaction.commit();
    transaction = null;
    ConfirmDialogs.notifyCommit(getShell(), session);
      
    detachModel();
  }

  protected void detachModel() {
    currentModel.removeListener(TradeModel.ModelEvent.class, this);
    currentModel = null;
  }

  /**
   * A control-key button labelled with the key and its function's caption; a click runs the same
   * function as the key.
   */
  public class ShortcutKeyButton extends ButtonComponent {
    
    protected KeyCode key;
    protected RegisterFunction function;
    
    @Override
    public void setUserData(Object userData) {
      
      @SuppressWarnings("unchecked")
      Pair<KeyCode, RegisterFunction> pair = (Pair<KeyCode,RegisterFunction>)userData;
      
      key = pair.first;
      function = pair.second;
      button.setText(pair.first.label + ":" + pair.second.caption);
      
      setFocusTarget(
          registerEdit.getControl()
      );
    }

    @Override
    protected void onSelected(SelectionEvent e) {
      clearWarning();
      
      
      processFunc(function);
    }
  }
  
  /**
   * A function-key button labelled with its position number followed by the caption; a click runs
   * the same function as the key.
   */
  public class FunctionKeyButton extends ButtonComponent {
    
    protected Integer index;
    protected RegisterFunction function;
    
    @Override
    public void setUserData(Object userData) {
      
        @SuppressWarnings("unchecked")
		Pair<Integer, RegisterFunction> pair = (Pair<Integer,RegisterFunction>)userData;
      
        index = pair.first;
        function = pair.second;
        button.setText(index + pair.second.caption);
      
        setFocusTarget(
            registerEdit.getControl()
        );
    }

    @Override
    protected void onSelected(SelectionEvent e) {
      clearWarning();
      
      processFunc(function);
    }
  }

  public void setFont(Font font) { 
    this.font = font;
  }

  public void setFocus() {
    registerEdit.setFocus();
  }

  /**
   * An inactive tab can always be left; an active one must pass canClose.
   */
  public boolean leaveTab(boolean active) {
    if (active == false) return true;
    return canClose();
  }
  
  /**
   * Menu index 0 prints JAN codes and index 1 opens the cash check panel, matching the order of
   * the strings in setupExtensionMenu.
   */
  @EventHandler
  public void extension(SelectionEvent e) {
  
    
    extensionMenu.show(extensionButton, SWT.LEFT, new MenuHandler.Callback() {
      @Override public void selected(Integer index) {
        switch (index) {
          case 0: printJanCodes(); break;
          case 1: openSpecialMenu(); break;
        }
      }      
    });
    
    registerEdit.setFocus();
  }
  
  private void printJanCodes() {
    
    // Prints one JAN code per entry until the dialog is cancelled.
    while (true) {
      String janCode = NumberInputDialog.input(
          registerGrid.getControl(), 
          "JANコード印刷", 
          "JANコードを入力してください", font, session, false
      );
      
      if (janCode == null) break;
      slipPrintService.printJanCode(janCode);
    }
    registerEdit.setFocus();
  }
  
  private void openSpecialMenu() {
    CashCheckPanel.showDialog(getShell(), font, session, slipPrintService);
  }
  
  private void setupExtensionMenu() {
    extensionMenu = new PopupMenu(
        getShell(), 
        new String[] {"JANコード印刷", "現金類在高確認"}
    );
  }


  /**
   * Shows the method description for unlocked goods lines. Subtotal rows fail the cast and are
   * caught, showing nothing. Editing toggles the method of an unlocked goods line and does nothing
   * on other rows.
   */
  protected Column statusColumn = new Column("状態", "仮注 ") {

    @Override protected boolean isEditable(int row) { return true; }
    
    @Override
    public String getText(int row) {
      
      try {
      
        TradeModel.GoodsItem goodsItem = (TradeModel.GoodsItem)currentModel.getItem(row); 
        if (goodsItem.isLocked()) return "";
        else return goodsItem.getRecord().getMethod().desc;
        
      } catch(Exception e) {
        
        return "";
      }
    }
    
    @Override
    public void edit(int row) {
      
      try {
      
        TradeModel.GoodsItem goodsItem = (TradeModel.GoodsItem)currentModel.getItem(row); 
        if (goodsItem.isLocked()) return;
        else currentModel.toggleMethod(row);
        
      } catch(Exception e) {
        
      }
      return;
    }
  };
  
  /**
   * A value of zero is shown as an empty cell.
   */
  protected abstract class IntColumn extends BaseColumn {
    protected IntColumn(String caption, String sampleLine) {
      super(caption, sampleLine);
    }

    protected abstract int getValue(int row);

    @Override public int getAlignment(int row) { return 2; }

    @Override
    public String getText(int row) {
      int value = getValue(row);
      if (value == 0) return "";
      return "" + value;
    }
  }

  /**
   * Unlike IntColumn, zero is not blanked; every value goes through Numbers.toString.
   */
  protected abstract class FormattedIntColumn extends IntColumn {
    protected FormattedIntColumn(String caption, String sampleLine) {
      super(caption, sampleLine);
    }

    @Override
    public String getText(int row) {
      return Numbers.toString(getValue(row));
    }
  }

  protected abstract class BaseColumn extends ItemColumn {
    protected BaseColumn(String caption, String sampleLine) {
      super(caption, sampleLine);
    }
    @Override public int getAlignment(int row) { return 2; }
  }
  
  /**
   * The helpers cast without checks, so tradeGoodsAt suits goods rows only and tradeGroupAt
   * subtotal rows only.
   */
  protected class ItemColumn extends Column {
    protected ItemColumn(String caption, String sampleLine) {
      super(caption, sampleLine);
    }
    
    protected boolean isGoodsItem(int row) {
      TradeModel.Item<?> item = currentModel.getItem(row);
      return (item instanceof TradeModel.GoodsItem);
    }
    
    protected TradeGoods tradeGoodsAt(int row) {
      return (TradeGoods)currentModel.getItem(row).getRecord();
     }

    protected TradeGroup tradeGroupAt(int row) {
      return (TradeGroup)currentModel.getItem(row).getRecord();
     }
  }
  
  protected Column goodsNameColumn = new GoodsNameColumn(this, "商品名・規格", null);

  protected Column priceColumn = new PriceColumn(this, "単価", "123456789");

  protected Column discountColumn = new DiscountColumn(this, "引", "123456789");
  
  
  /**
   * Locked rows show dashes. Goods lines show the sales price only when it differs from the list
   * price, and subtotal rows show the discounted total only when it differs from the plain sales
   * total.
   */
  protected Column changedPriceColumn = new NumberColumn("変更価", "123456789") {
    @Override
    public String getText(int row) {
    
      TradeModel.Item item = currentModel.getItem(row);
      
      if (item.isLocked()) {
        return "----";
      } 
      
      if (item instanceof TradeModel.GoodsItem) {
        TradeGoods tradeGoods = (
            ((TradeModel.GoodsItem)item).getRecord()
        );
        if (tradeGoods.ctg_list_price.isEqual(tradeGoods.ctg_sales_price)) return "";
        else return tradeGoods.ctg_sales_price.toString();
      } else {
        TradeGroup tradeGroup = (
            ((TradeModel.GroupItem)item).getRecord()
        );
        if (tradeGroup.ctp_sales_total.isEqual(tradeGroup.getDiscountedTotal())) return "";
        else return tradeGroup.getDiscountedTotal().toString();
      }
    }
  };

  /**
   * Subtotal rows show dashes; negative quantities, as on return lines, are drawn white on red
   * like the edit field in return mode.
   */
  protected Column quantityColumn = new NumberColumn("数量", "12345") {
    
    protected TradeModel.GoodsItem goodsItemAt(int row) {
      TradeModel.Item<?> item = currentModel.getItem(row);
      if (item instanceof TradeModel.GoodsItem) {
        return (TradeModel.GoodsItem)item;
      } else {
        return null;
      }
    }
    
    @Override
    public String getText(int row) {
      TradeModel.GoodsItem goodsItem = goodsItemAt(row);
      if (goodsItem == null) return "----";
      return "" + goodsItem.getRecord().ctg_quantity;
    }
    
    @Override public Color getForeground(int row) {
      TradeModel.GoodsItem goodsItem = goodsItemAt(row);
      if (
          goodsItem != null
          && goodsItem.getRecord().ctg_quantity.compareTo(GsQuantity.ZERO) < 0
      ) return Colors.WHITE;
      else return null;
    }
    
    @Override public Color getBackground(int row) {
      TradeModel.GoodsItem goodsItem = goodsItemAt(row);
      if (
          goodsItem != null
          && goodsItem.getRecord().ctg_quantity.compareTo(GsQuantity.ZERO) < 0
      ) return Colors.RED;
      else return null;
    }
  };
  
  protected Column amountColumn = new AmountColumn(this, "金額", "1234567890");
  
  /**
   * Marks goods lines whose getSpecial is non-null; other rows stay blank.
   */
  protected Column specialItemColumn = new MarkColumn("特", "特*") {
    @Override
    public String getText(int row) {
      TradeModel.Item<?> item = currentModel.getItem(row);
      if (item instanceof TradeModel.GoodsItem) {
        return ((TradeModel.GoodsItem)item).getSpecial() != null ? "○" : "";
      } else {
        return "";
      }
    }
  };
}
