/*
 * Field-less EventBus event class; posting one signals subscribers by type.
 */
package lormerex.timibz.com.Models.eventbus;

public class EventBusDiamonUpdate {
}
