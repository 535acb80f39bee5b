/*
 * Two string constants: a Graph API base address and a picture path that asks for a 500 pixel
 * height.
 */
package lormerex.timibz.com.Endpoints;

public interface EndpointUrl {
    public static final String FACEBOOK_GRAPH_BASE_URL = "https://graph.facebook.com/";
    public static final String FACEBOOK_GRAPH_QUALITY_URL = "/picture?height=500";


}
