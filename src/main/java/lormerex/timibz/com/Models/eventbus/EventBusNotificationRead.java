/*
 * Posted after unread notifications are batch-marked read; carries no data.
 */
package lormerex.timibz.com.Models.eventbus;

public class EventBusNotificationRead {
}
