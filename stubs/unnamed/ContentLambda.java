// Stand-in for a Compose content lambda: a piece of content that builds itself into its host.
package unnamed;

public interface ContentLambda {
    void build(ContentHostView host);
}
