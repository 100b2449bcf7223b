package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int coordinatorLayoutStyle = 2130969073;

    public static int keylines = 2130969565;

    public static int layout_anchor = 2130969582;

    public static int layout_anchorGravity = 2130969583;

    public static int layout_behavior = 2130969584;

    public static int layout_dodgeInsetEdges = 2130969633;

    public static int layout_insetEdge = 2130969646;

    public static int layout_keyline = 2130969647;

    public static int statusBarBackground = 2130970226;

    private attr() {}
  }

  public static final class id {
    public static int bottom = 2131427490;

    public static int end = 2131427757;

    public static int left = 2131428147;

    public static int none = 2131428384;

    public static int right = 2131428499;

    public static int start = 2131428615;

    public static int top = 2131428812;

    private id() {}
  }

  public static final class style {
    public static int Widget_Support_CoordinatorLayout = 2132084227;

    private style() {}
  }

  public static final class styleable {
    public static int[] CoordinatorLayout;

    public static int CoordinatorLayout_keylines = 0;

    public static int CoordinatorLayout_statusBarBackground = 1;

    public static int[] CoordinatorLayout_Layout;

    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static int CoordinatorLayout_Layout_layout_anchor = 1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static int CoordinatorLayout_Layout_layout_behavior = 3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static int CoordinatorLayout_Layout_layout_keyline = 6;

    static {
      int[] attrs = new int[2];
      attrs[0] = 2130969565;
      attrs[1] = 2130970226;
      CoordinatorLayout = attrs;
      attrs = new int[7];
      attrs[0] = 16842931;
      attrs[1] = 2130969582;
      attrs[2] = 2130969583;
      attrs[3] = 2130969584;
      attrs[4] = 2130969633;
      attrs[5] = 2130969646;
      attrs[6] = 2130969647;
      CoordinatorLayout_Layout = attrs;
    }

    private styleable() {}
  }
}
