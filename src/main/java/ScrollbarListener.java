/**
 * Callback interface invoked with the MyScrollbar that changed.
 */
public interface ScrollbarListener {
   void onScrollbarChanged(MyScrollbar vScrollbar);
}
