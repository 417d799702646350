public class MyScrollbar extends java.awt.Scrollbar {}
