package unnamed;

/**
 * The game screen. mode 1 is auto-fight.
 */
public class ScreenState {
  public int mode;
  public Object activeDialog, activeMenu;

  /**
   * The own char has flown in and waits for revive: the revive prompt opens.
   */
  public void onArrive() {
    this.activeDialog = "Hồi sinh";
  }

  public void bagSortRefresh() {
    GameChar.getMain().bagSort();
    GameChar.getMain().boxSort();
  }

  public void refreshList() {
    GameChar.getMain().useItemOfTypeTrailer();
  }

  public void refreshEquip() {
    this.refreshList();
  }
}
