/*
 * Wires socket event names to handler methods on three manager types. Each bind method checks its
 * arguments and then registers one anonymous listener per event. Each listener asks the client
 * whether to skip the raw args, extracts a string payload, asks again whether to skip that
 * payload, and then either parses it with fastjson into a bean or passes the raw string to the
 * target. The filtering policy lives in the ISocketIoClient implementation, keyed by event name.
 * Exceptions inside a listener are printed and swallowed.
 */
package io.socket.emitter;

import com.alibaba.fastjson.JSON;
import com.allania.lvs.connect.bean.socketIo.ControlLinkCommandBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkEndLinkBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkSomeOneJoinLinkBean;
import com.allania.lvs.connect.bean.socketIo.PageStatusResponse;
import com.allania.lvs.connect.controlLink.ControlLinkManagerImpl;
import com.allania.lvs.connect.socketio.GeneralManagerImpl;
import com.allania.lvs.connect.socketio.LogManagerImpl;

/**
 * Holds no state of its own; the client and target are kept only by the listeners that each bind
 * call registers.
 */
public final class SocketIoClientInitUtil {

    /**
     * Registers eight listeners on the client, each forwarding to a different handler on target;
     * four events are parsed into beans first and four pass the raw string.
     */
    public static void bindControlLinkListeners(ISocketIoClient socketIo, final ControlLinkManagerImpl target) {
        // Both checks run before any call to on, so a null argument fails at once and leaves no
        // listener registered.
        if (socketIo == null) throw new IllegalArgumentException("socketIo is null!");
        if (target == null) throw new IllegalArgumentException("target is null!");

        // The same event name appears in all four client calls of this listener; renaming it in
        // only one place would filter or extract under a different key than the one registered.
        socketIo.on("con_someone_join_link_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                // Catching Exception keeps a bad payload, whether a fastjson parse failure or an
                // exception from the handler, from escaping into the emitter's dispatch; it is
                // only printed.
                try {
                    // The first filter sees the raw args array before extraction, so a skipped
                    // event never reaches extractPayload.
                    if (socketIo.isIgnoredArgs("con_someone_join_link_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("con_someone_join_link_tc", args);
                    // The second filter runs on the extracted string, letting the client reject an
                    // event by its content after extraction.
                    if (socketIo.isIgnoredPayload("con_someone_join_link_tc", extractPayload)) return;
                    // A payload that is not valid JSON for the bean throws here and lands in the
                    // catch below, so the handler is not called for it.
                    ControlLinkSomeOneJoinLinkBean bean = JSON.parseObject(extractPayload, ControlLinkSomeOneJoinLinkBean.class);
                    target.handleSomeoneJoin(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        socketIo.on("con_end_control_link_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("con_end_control_link_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("con_end_control_link_tc", args);
                    if (socketIo.isIgnoredPayload("con_end_control_link_tc", extractPayload)) return;
                    ControlLinkEndLinkBean bean = JSON.parseObject(extractPayload, ControlLinkEndLinkBean.class);
                    target.handleEndLink(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Parsed the same way as the join event; only the bean type and the handler differ.
        socketIo.on("q_command_link_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("q_command_link_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("q_command_link_tc", args);
                    if (socketIo.isIgnoredPayload("q_command_link_tc", extractPayload)) return;
                    ControlLinkCommandBean bean = JSON.parseObject(extractPayload, ControlLinkCommandBean.class);
                    target.handleToyCommand(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Unlike the first three listeners, this one and the next two pass the extracted string
        // unparsed, so any JSON handling happens inside the handler.
        socketIo.on("con_query_control_info_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("con_query_control_info_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("con_query_control_info_tc", args);
                    if (socketIo.isIgnoredPayload("con_query_control_info_tc", extractPayload)) return;
                    target.handleStatusEvent(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        socketIo.on("anon_you_must_refresh_control_link_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("anon_you_must_refresh_control_link_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("anon_you_must_refresh_control_link_tc", args);
                    if (socketIo.isIgnoredPayload("anon_you_must_refresh_control_link_tc", extractPayload)) return;
                    target.handleRefreshMsg(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        socketIo.on("ack_query_user_on_line_info_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("ack_query_user_on_line_info_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("ack_query_user_on_line_info_tc", args);
                    if (socketIo.isIgnoredPayload("ack_query_user_on_line_info_tc", extractPayload)) return;
                    target.handleEventAck(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The page status is parsed into a bean again, so a payload that fails to map to
        // PageStatusResponse never reaches handlePageStatus.
        socketIo.on("which_app_page_open_now_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("which_app_page_open_now_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("which_app_page_open_now_tc", args);
                    if (socketIo.isIgnoredPayload("which_app_page_open_now_tc", extractPayload)) return;
                    PageStatusResponse resp = JSON.parseObject(extractPayload, PageStatusResponse.class);
                    target.handlePageStatus(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This event is routed to handleControlStop, which receives the raw extracted string after
        // both filters pass.
        socketIo.on("con_you_have_a_new_control_link_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("con_you_have_a_new_control_link_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("con_you_have_a_new_control_link_tc", args);
                    if (socketIo.isIgnoredPayload("con_you_have_a_new_control_link_tc", extractPayload)) return;
                    target.handleControlStop(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers a single listener for serverResponse; the payload reaches onServerResponse as an
     * unparsed string only when neither filter skips it.
     */
    public static void bindGeneralListeners(ISocketIoClient socketIo, final GeneralManagerImpl target) {
        if (socketIo == null) throw new IllegalArgumentException("socketIo is null!");
        if (target == null) throw new IllegalArgumentException("target is null!");

        socketIo.on("serverResponse", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("serverResponse", args)) return;
                    String extractPayload = socketIo.extractPayload("serverResponse", args);
                    if (socketIo.isIgnoredPayload("serverResponse", extractPayload)) return;
                    target.onServerResponse(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers four listeners, all passing raw strings: the three DTO-named events go to
     * onLogConfigUpdate, onLogDisabled and onInitLogs, and this_account_change_email_tc goes to
     * onEndControl.
     */
    public static void bindLogListeners(ISocketIoClient socketIo, final LogManagerImpl target) {
        if (socketIo == null) throw new IllegalArgumentException("socketIo is null!");
        if (target == null) throw new IllegalArgumentException("target is null!");

        socketIo.on("EarWakeConnectLogNoticeDTO", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("EarWakeConnectLogNoticeDTO", args)) return;
                    String extractPayload = socketIo.extractPayload("EarWakeConnectLogNoticeDTO", args);
                    if (socketIo.isIgnoredPayload("EarWakeConnectLogNoticeDTO", extractPayload)) return;
                    target.onLogConfigUpdate(extractPayload);
                } catch (Exception e) {
                    // The exception is printed and the listener returns normally; nothing here
                    // removes the listener, so later events with the same name still reach it.
                    e.printStackTrace();
                }
            }
        });

        socketIo.on("EarWakeStopNoticeDTO", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("EarWakeStopNoticeDTO", args)) return;
                    String extractPayload = socketIo.extractPayload("EarWakeStopNoticeDTO", args);
                    if (socketIo.isIgnoredPayload("EarWakeStopNoticeDTO", extractPayload)) return;
                    target.onLogDisabled(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        socketIo.on("EarGetBaseLogInfoDTO", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("EarGetBaseLogInfoDTO", args)) return;
                    String extractPayload = socketIo.extractPayload("EarGetBaseLogInfoDTO", args);
                    if (socketIo.isIgnoredPayload("EarGetBaseLogInfoDTO", extractPayload)) return;
                    target.onInitLogs(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This event is registered by the log binder even though its handler is onEndControl; its
        // payload passes through unparsed.
        socketIo.on("this_account_change_email_tc", new Emitter.Listener() {
            @Override
            public void call(Object[] args) {
                try {
                    if (socketIo.isIgnoredArgs("this_account_change_email_tc", args)) return;
                    String extractPayload = socketIo.extractPayload("this_account_change_email_tc", args);
                    if (socketIo.isIgnoredPayload("this_account_change_email_tc", extractPayload)) return;
                    target.onEndControl(extractPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
