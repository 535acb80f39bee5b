/*
 * EventBus message that carries one CommunityStory to subscribers. The constructor sets the story,
 * and the setter can replace it on the same event object.
 */
package lormerex.timibz.com.Models.eventbus;

import lormerex.timibz.com.Models.community.CommunityStory;

public class EventBusStoryUpdated {
    private CommunityStory communityStory;

    public EventBusStoryUpdated(CommunityStory communityStory) {
        this.communityStory = communityStory;
    }

    public CommunityStory getCommunityStory() {
        return communityStory;
    }

    public void setCommunityStory(CommunityStory communityStory) {
        this.communityStory = communityStory;
    }
}
