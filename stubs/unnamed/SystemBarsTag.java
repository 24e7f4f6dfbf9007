// Stand-in for the tag type AndroidX activity's EdgeToEdge marks its refresh view with.
package unnamed;

public interface SystemBarsTag {
}
