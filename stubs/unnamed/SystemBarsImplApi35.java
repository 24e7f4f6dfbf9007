// Stand-in for AndroidX activity's EdgeToEdge implementation on API 35. The app targets SDK 34, so
// API 35 still honours every call the base class makes, and nothing here differs.
package unnamed;

public class SystemBarsImplApi35 extends SystemBarsImpl {
}
