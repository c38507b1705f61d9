/*
 * Names the requests SocketManager can emit. Each constant's code picks its wire name from
 * SocketManager's event name table, so the codes must follow that table's order.
 */
package mobi.io.vande.net;

public enum SocketEvent
{
  NEW_USER(0), REGISTER_FBIDS(1), FB_SUCCESS(2), NEW_POST(3), NEW_BEEP(4), SUGGEST_USER(5), SEARCH_USER(6), SEARCH_BEEPS(7), ADD_VOTE(8), CREATE_POST(9), SUBMIT_MESSAGE(10), ACTIVITY_USER(11), USER_INFO(12), FOLLOW_USER(13), SEND_BEEP(14), GET_CONTACTS(15), PRIVACY_UPDATE(16), ADD_ABUSE(17), UPDATE_BEEP_USED(18), GET_FOLLOW(19), INVITE_FRIENDS(20), SEARCH(21), GET_GLOBAL(22);

  // Index into the event name table of SocketManager
  final int code;

  private SocketEvent(int code)
  {
    this.code = code;
  }
}
