// Stand-in for the A/B SDK's user event (a user change); it carries nothing the listener reads.
package com.alibaba.ut.abtest.event;

public class UserEvent {
}
