package kz.fentabex.egov.mgov.fragment.probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import kz.fentabex.egov.mgov.fragment.ServiceStartC;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    void p(String c) { try { System.out.println("#### " + c + "\n" + ServiceStartC.open(c).show()); } catch (Throwable t) { System.out.println("#### " + c + " FAILED " + t); StackTraceElement[] st = t.getStackTrace(); for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("   at " + st[i]); Throwable c2 = t.getCause(); if (c2 != null) System.out.println(" cause " + c2); } }
    @Test public void t1() { p("P2.08"); }
    @Test public void t2() { p("P2.09"); }
    @Test public void t3() { p("P2.10"); }
    @Test public void t4() { p("P21.01"); }
    @Test public void t5() { p("P21.09"); }
    @Test public void t6() { p("P2.15"); }
    @Test public void t7() { p("P25.10"); }
    @Test public void t8() { p("P30.06"); }
    @Test public void t9() { p("P3.16"); }
    @Test public void t10() { p("P33.01"); }
    @Test public void t11() { p("P40.07"); }
    @Test public void t12() { p("P40.41"); }
    @Test public void t13() { p("P40.42"); }
    @Test public void t14() { p("P6.01"); }
    @Test public void t15() { p("P6.40"); }
    @Test public void t16() { p("P65.04"); }
    @Test public void t17() { p("P65.07"); }
    @Test public void t18() { p("P6.60"); }
    @Test public void t19() { p("P66.01"); }
    @Test public void t20() { p("P90.01"); }
}
