package unnamed;

public class QuestState {
  public int id; // player number of a quest target char
}
