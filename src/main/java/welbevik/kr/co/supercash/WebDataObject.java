package welbevik.kr.co.supercash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless builders for request bodies. Each static method returns one JSON object serialized to
 * a String. The object holds an "act" member naming the request and the arguments under fixed wire
 * keys, which often differ from the parameter names. Nothing here sends anything or keeps state,
 * so methods can be called from any thread.
 */
public class WebDataObject {
    /**
     * @param act : 호출 (TAG)
     * @return : JsonResult (String)
     */
    public static String customParamsAct(String act) {
        // The caller gets an empty string, never null, if building fails. Every method below
        // follows the same steps: start from "", put the members, serialize, and keep "" when
        // JSONException is caught.
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // org.json drops a key whose put value is null, so a null act leaves "act" out
            // entirely and the result is "{}". The same holds for every String argument in this
            // class: null means the member is absent, not JSON null.
            jsonParams.put("act", act);

            // For example, customParamsAct("intro") gives {"act":"intro"}, the same string
            // getIntro() returns.
            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * @param act : 호출 (TAG)
     * @param uid : uid (TAG)
     * @return : JsonResult (String)
     */
    public static String customParamsActAndUid(String act, String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // With a given act this builds the same members as the single-uid methods below. For
            // example, customParamsActAndUid("game_list", uid) matches gameList(uid).
            jsonParams.put("act", act);
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * @param packageName : 패키지명
     * @return : JsonResult (String)
     */
    public static String checkAppVersion(String packageName) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "app_info" sends only app_name.
            jsonParams.put("act", "app_info");
            // The package name goes under "app_name" with the fixed act "app_info".
            jsonParams.put("app_name", packageName);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * @return : JsonResult (String)
     */
    public static String getIntro() {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // This method takes no arguments, so the result is always the single-member object
            // with act "intro".
            jsonParams.put("act", "intro");

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * @param userID : 유저명
     * @param userPW : 유저 비밀번호
     * @param joinType : 가입 타입
     * @param deviceId : 디바이스 아이디
     * @param verison : 버전
     * @param model : 모델
     * @param email : 이메일
     * @param googleAdId : Google AD ID
     * @param serial : 시리얼
     * @param macAddress : MAC 어드레스
     * @param isRoot : isRoot (true:root false:notRoot)
     * @return : Json_String
     */
    public static String checkLogin(String userID, String userPW, String joinType, String deviceId, String verison,
                                    String model, String email, String googleAdId, String serial, String macAddress, Boolean isRoot) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "login" carries twelve members.
            jsonParams.put("act", "login");
            jsonParams.put("userid", userID);
            jsonParams.put("passwd", userPW);
            jsonParams.put("join_type", joinType);
            jsonParams.put("deviceid", deviceId);
            // The parameter spelled verison is sent under "ver", the same key joinDetail uses for
            // ver.
            jsonParams.put("ver", verison);
            jsonParams.put("model", model);
            jsonParams.put("email", email);
            // googleAdId goes under "gadid". linkInstallEvent and saveReq send their ad id under
            // "adid" instead.
            jsonParams.put("gadid", googleAdId);
            jsonParams.put("serial", serial);
            jsonParams.put("macaddress", macAddress);
            // isRoot is a boxed Boolean here, unlike the primitive boolean in the join methods.
            // true and false become JSON literals, and a null isRoot drops "rooting" from the
            // output.
            jsonParams.put("rooting", isRoot);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return returnJsonStr;
    }

    /**
     * @param userId : facebookID
     * @param deviceId : deviceId
     * @param isRoot : isRoot (true:root false:notRoot)
     * @return : Json_String
     */
    public static String joinFacebook(String userId, String deviceId, boolean isRoot) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "facebook_join" sends userid, deviceid and rooting.
            jsonParams.put("act", "facebook_join");
            jsonParams.put("userid", userId);
            jsonParams.put("deviceid", deviceId);
            // The parameter is a primitive boolean, so "rooting" is always present as true or
            // false.
            jsonParams.put("rooting", isRoot);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return returnJsonStr;
    }

    /**
     * @param userId : kakaoID
     * @return : Json_String
     */
    public static String joinKakao(String userId, String deviceId, boolean isRoot) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // This has the same members as joinFacebook; only the act value differs.
            jsonParams.put("act", "kakao_join");
            jsonParams.put("userid", userId);
            jsonParams.put("deviceid", deviceId);
            jsonParams.put("rooting", isRoot);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return returnJsonStr;
    }

    /**
     * @param userId : userId
     * @param userPw : userPw
     * @param deviceId : deviceId
     * @param isRoot : isRoot (true:root false:notRoot)
     * @return : Json_String
     */
    public static String joinSuperCash(String userId, String userPw, String deviceId, boolean isRoot) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "normal_join" sends the id, password, device and rooting flag.
            jsonParams.put("act", "normal_join");
            jsonParams.put("userid", userId);
            // The password goes under "passwd", the same key checkLogin uses.
            jsonParams.put("passwd", userPw);
            jsonParams.put("deviceid", deviceId);
            jsonParams.put("rooting", isRoot);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return returnJsonStr;
    }

    /**
     * @param userID : 유저 ID
     * @return : Json_String
     */
    public static String joinIDCheck(String userID) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "idcheck" sends only userid.
            jsonParams.put("act", "idcheck");
            // Only the candidate id is sent, with no uid.
            jsonParams.put("userid", userID);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return returnJsonStr;
    }

    /**
     * @param nickname : 닉네임
     * @return : Json_String
     */
    public static String checkNickname(String nickname) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "nickname" sends only nickname.
            jsonParams.put("act", "nickname");
            // Only the candidate nickname is sent, with no uid.
            jsonParams.put("nickname", nickname);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return returnJsonStr;
    }

    /**
     * @param uid : uid
     * @param nickName : nickName
     * @param birthday : birthday
     * @param region : address
     * @param gender : gender
     * @param married : 결혼 여부
     * @param recommend : 추천인 닉네임
     * @param telecom : 통신사
     * @param phoneNumber : phoneNumber
     * @param email : E-mail
     * @param ver : version
     * @param googleAdid : googleAdid
     * @param serial : serial
     * @param macAddress : macAddress
     * @return : Json_String
     */
    public static String joinDetail(String uid, String nickName, String birthday, String region,
                                    String gender, String married, String recommend, String telecom,
                                    String phoneNumber, String email, String ver, String googleAdid,
                                    String serial, String macAddress) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "join_ok" carries fourteen members.
            jsonParams.put("act", "join_ok");
            jsonParams.put("uid", uid);
            jsonParams.put("nickname", nickName);
            // The wire keys differ from the parameter names: birthday becomes "birth", gender
            // "sex", recommend "recommender", telecom "carrier" and phoneNumber "phone".
            jsonParams.put("birth", birthday);
            jsonParams.put("region", region);
            jsonParams.put("sex", gender);
            jsonParams.put("married", married);
            jsonParams.put("recommender", recommend);
            jsonParams.put("carrier", telecom);
            jsonParams.put("phone", phoneNumber);
            jsonParams.put("email", email);
            jsonParams.put("ver", ver);
            jsonParams.put("gadid", googleAdid);
            jsonParams.put("serial", serial);
            jsonParams.put("macaddress", macAddress);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return returnJsonStr;
    }

    /**
     * @param emailAddress : 이메일 주소
     * @param deviceID : 디바이스 아이디
     * @return : Json_String
     */
    public static String findAccount(String emailAddress, String deviceID) {
        String returnJsonStr = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "find_info" sends email and deviceid.
            jsonParams.put("act", "find_info");
            // The email and device id are the only members. No uid is sent, unlike most requests
            // here.
            jsonParams.put("email", emailAddress);
            jsonParams.put("deviceid", deviceID);

            returnJsonStr = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }

        return returnJsonStr;
    }

    /**
     * @param uid : uid
     * @param encodeAdid : encoded googleAdid
     * @return : JsonResult (String)
     */
    public static String infoCash(String uid, String encodeAdid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "info" sends uid and encode_adid.
            jsonParams.put("act", "info");
            jsonParams.put("uid", uid);
            // encodeAdid is sent under "encode_adid", a key separate from the "encode" member
            // other requests carry.
            jsonParams.put("encode_adid", encodeAdid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid : uid
     * @return : JsonResult (String)
     */
    public static String infoDetailCash(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act and key set are the same as in cashInfoSuperClick, so for the same uid both
            // methods return identical strings.
            jsonParams.put("act", "cash_info");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @return : JsonResult (String)
     */
    public static String getContractUrl() {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // This method takes no arguments, so the output is always the single-member object
            // with act "account_info".
            jsonParams.put("act", "account_info");

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String infoSuperClick(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // "state" is also the act of exchangeStateCash, which adds an "encode" member. This
            // one sends only uid.
            jsonParams.put("act", "state");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode: encode String
     * @return : JsonResult (String)
     */
    public static String joinSuperClick(String uid, String encode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "participation" sends uid and encode.
            jsonParams.put("act", "participation");
            jsonParams.put("uid", uid);
            // encode is the only member besides uid. fcfsSuperClick builds the same key set with
            // act "fcfs".
            jsonParams.put("encode", encode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode: encode String
     * @return : JsonResult (String)
     */
    public static String fcfsSuperClick(String uid, String encode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "fcfs" sends uid and encode.
            jsonParams.put("act", "fcfs");
            jsonParams.put("uid", uid);
            // The key set is the same as in joinSuperClick; only the act differs.
            jsonParams.put("encode", encode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String listSuperClick(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "fcfs_list" shares its prefix with fcfs and fcfs_result, but each is a
            // distinct act value.
            jsonParams.put("act", "fcfs_list");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String partCountSuperClick(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent, under act "part_count".
            jsonParams.put("act", "part_count");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String cashInfoSuperClick(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act and key set are the same as in infoDetailCash, so the two outputs cannot be
            // told apart by content.
            jsonParams.put("act", "cash_info");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param contents: contents
     * @return : JsonResult (String)
     */
    public static String errorLog(String uid, String contents) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "err_log" sends uid and contents.
            jsonParams.put("act", "err_log");
            jsonParams.put("uid", uid);
            // contents is passed through unchanged, so any length or formatting limit is up to the
            // caller.
            jsonParams.put("contents", contents);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String fcfsResultSuperClick(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent. The act "fcfs_result" differs from "fcfs" and "fcfs_list".
            jsonParams.put("act", "fcfs_result");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String infoPopup(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent. superBallPopup uses act "popup" and adds "ballno".
            jsonParams.put("act", "popup_ask");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param ballno: ballno
     * @return : JsonResult (String)
     */
    public static String superBallPopup(String uid, String ballno) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "popup" adds ballno to uid.
            jsonParams.put("act", "popup");
            jsonParams.put("uid", uid);
            // ballno is sent as a String, so a numeric ball number arrives quoted.
            jsonParams.put("ballno", ballno);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String listEvent(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "list" is generic. detailEvent pairs with it using act "detail".
            jsonParams.put("act", "list");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx: advertisement index
     * @return : JsonResult (String)
     */
    public static String detailEvent(String uid, String adIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "detail" adds evidx to uid.
            jsonParams.put("act", "detail");
            jsonParams.put("uid", uid);
            // adIdx travels as "evidx". saveInstallEvent, linkInstallEvent, blogStatusEvent,
            // blogSummitEvent, postState and postStateFinish use the same key. reviewEvent sends
            // its index as "review_idx" and oneDayFreeCash as "adidx".
            jsonParams.put("evidx", adIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx: advertisement index
     * @param encode: encode String
     * @return : JsonResult (String)
     */
    public static String saveInstallEvent(String uid, String adIdx, String encode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "save" carries uid, evidx and encode.
            jsonParams.put("act", "save");
            jsonParams.put("uid", uid);
            jsonParams.put("evidx", adIdx);
            jsonParams.put("encode", encode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx: advertisement index
     * @param encode: encode String
     * @param adid : Google AD ID
     * @param type : type
     * @return : JsonResult (String)
     */
    public static String linkInstallEvent(String uid, String adIdx, String encode, String adid, String type) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "install" extends the "save" members with adid and type.
            jsonParams.put("act", "install");
            jsonParams.put("uid", uid);
            jsonParams.put("evidx", adIdx);
            jsonParams.put("encode", encode);
            // adid and type are added on top of the saveInstallEvent members, and the act is
            // "install" rather than "save".
            jsonParams.put("adid", adid);
            jsonParams.put("type", type);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param deviceID: deviceID
     * @param token: push token
     * @return : JsonResult (String)
     */
    public static String registerGCM(String uid, String deviceID, String token) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "token" registers the push token for this uid and device.
            jsonParams.put("act", "token");
            jsonParams.put("uid", uid);
            jsonParams.put("deviceid", deviceID);
            // The push token goes under "token" beside "deviceid". A null token drops that member.
            jsonParams.put("token", token);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx: advertisement index
     * @return : JsonResult (String)
     */
    public static String blogStatusEvent(String uid, String adIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "blog_state" is paired with "blog_event" in blogSummitEvent.
            jsonParams.put("act", "blog_state");
            jsonParams.put("uid", uid);
            // The index is sent as "evidx", the key blogSummitEvent uses for the same event.
            jsonParams.put("evidx", adIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx: advertisement index
     * @param blogNickname : blogNickname
     * @param blogUrl : blogUrl
     * @return : JsonResult (String)
     */
    public static String blogSummitEvent(String uid, String adIdx, String blogNickname, String blogUrl) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "blog_event" adds the nickname and URL.
            jsonParams.put("act", "blog_event");
            jsonParams.put("uid", uid);
            jsonParams.put("evidx", adIdx);
            // The nickname and URL go under "blog_nickname" and "blog_url". blogStatusEvent sends
            // only uid and evidx for the same event.
            jsonParams.put("blog_nickname", blogNickname);
            jsonParams.put("blog_url", blogUrl);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String alarmState(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent. alarmSet carries the values under "alarm_set".
            jsonParams.put("act", "alarm_state");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param alarm: alarm
     * @param topAlarm: topAlarm
     * @return : JsonResult (String)
     */
    public static String alarmSet(String uid, String alarm, String topAlarm) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "alarm_set" carries both alarm flags.
            jsonParams.put("act", "alarm_set");
            jsonParams.put("uid", uid);
            jsonParams.put("alarm", alarm);
            // Both alarm flags are Strings and pass through unchanged. topAlarm is sent as
            // "top_alarm".
            jsonParams.put("top_alarm", topAlarm);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode: encode string
     * @return : JsonResult (String)
     */
    public static String withDraw(String uid, String encode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "withdraw" sends uid and encode only.
            jsonParams.put("act", "withdraw");
            jsonParams.put("uid", uid);
            // encode is the only member besides uid.
            jsonParams.put("encode", encode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String inviteFriend(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent, under act "invite_friend".
            jsonParams.put("act", "invite_friend");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param currentPw: current pw
     * @param userPW: userPW
     * @return : JsonResult (String)
     */
    public static String changePassword(String uid, String currentPw, String userPW) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "passwd_modify" carries both the current and the new password.
            jsonParams.put("act", "passwd_modify");
            jsonParams.put("uid", uid);
            // The current password goes under "passwd" and the new one under "new_passwd".
            // Swapping the two arguments swaps their meaning on the wire.
            jsonParams.put("passwd", currentPw);
            jsonParams.put("new_passwd", userPW);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String detailMemberInfo(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent. modifyMemberDetailInfo writes under "detail_modify".
            jsonParams.put("act", "detail_info");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param nickName: nickName
     * @param birthday: birthday
     * @param gender: gender
     * @param region: address
     * @param married: married
     * @return : JsonResult (String)
     */
    public static String modifyMemberDetailInfo(String uid, String nickName, String birthday, String gender, String region, String married) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "detail_modify" carries six members.
            jsonParams.put("act", "detail_modify");
            jsonParams.put("uid", uid);
            jsonParams.put("nickname", nickName);
            // The keys match those of joinDetail for the same fields: "birth", "sex", "region" and
            // "married".
            jsonParams.put("birth", birthday);
            jsonParams.put("sex", gender);
            jsonParams.put("region", region);
            jsonParams.put("married", married);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode : encode string
     * @return : JsonResult (String)
     */
    public static String googleReview(String uid, String encode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "google_review" sends uid and encode only.
            jsonParams.put("act", "google_review");
            jsonParams.put("uid", uid);
            // encode is the only member besides uid.
            jsonParams.put("encode", encode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode : encode string
     * @param cash : cash
     * @param name : name
     * @param userCode : userCode
     * @param bankUserName : 예금주 이름
     * @param bankName : 은행 이름
     * @param bankAddress : 계좌 번호
     * @return : JsonResult (String)
     */
    public static String exchangeRequestCash(String uid, String encode, String cash, String name, String userCode, String bankUserName, String bankName, String bankAddress) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "request" carries the nine members of a cash exchange.
            jsonParams.put("act", "request");
            jsonParams.put("uid", uid);
            jsonParams.put("encode", encode);
            // The wire keys are renamed: cash becomes "money", userCode "security_no",
            // bankUserName "depositor", bankName "bank" and bankAddress "account_no". The amount
            // is passed through as a String, so any number formatting is up to the caller.
            jsonParams.put("money", cash);
            jsonParams.put("name", name);
            jsonParams.put("security_no", userCode);
            jsonParams.put("depositor", bankUserName);
            jsonParams.put("bank", bankName);
            jsonParams.put("account_no", bankAddress);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode : encode string
     * @return : JsonResult (String)
     */
    public static String exchangeStateCash(String uid, String encode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act is "state", shared with infoSuperClick. Only the extra "encode" member
            // distinguishes the body.
            jsonParams.put("act", "state");
            jsonParams.put("uid", uid);
            jsonParams.put("encode", encode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx : 광고 IDX
     * @return : JsonResult (String)
     */
    public static String oneDayFreeCash(String uid, String adIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "popup_free" differs from "popup" and "popup_ask".
            jsonParams.put("act", "popup_free");
            jsonParams.put("uid", uid);
            // The index goes under "adidx", spelled differently from both "evidx" and "adid".
            jsonParams.put("adidx", adIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param postEventIdx : 포스팅 이벤트 IDX
     * @return : JsonResult (String)
     */
    public static String postState(String uid, String postEventIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "posting_state" is paired with "posting_event" in postStateFinish.
            jsonParams.put("act", "posting_state");
            jsonParams.put("uid", uid);
            // The posting event index shares the "evidx" key used by the other event requests.
            jsonParams.put("evidx", postEventIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param postEventIdx : 포스팅 이벤트 IDX
     * @param storyUrl : story URL
     * @return : JsonResult (String)
     */
    public static String postStateFinish(String uid, String postEventIdx, String storyUrl) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "posting_event" adds "posting_url" to the posting_state members.
            jsonParams.put("act", "posting_event");
            jsonParams.put("uid", uid);
            jsonParams.put("evidx", postEventIdx);
            // storyUrl is sent under "posting_url". The index uses "evidx", as in postState.
            jsonParams.put("posting_url", storyUrl);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encodeBase64 : 엔코딩 String Base64
     * @return : JsonResult (String)
     */
    public static String buySuperClickAttend(String uid, String encodeBase64) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "buy_part" sends only uid and encode.
            jsonParams.put("act", "buy_part");
            jsonParams.put("uid", uid);
            // encodeBase64 is sent under the same "encode" key as the other encode parameters. No
            // encoding happens in this method; the value is placed as given.
            jsonParams.put("encode", encodeBase64);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param category : 아이템 분류
     * @return : JsonResult (String)
     */
    public static String storeBrand(String uid, String category) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "brand_list" lists by category.
            jsonParams.put("act", "brand_list");
            jsonParams.put("uid", uid);
            // category goes under "category" next to uid.
            jsonParams.put("category", category);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param brandId : 브랜드 ID
     * @return : JsonResult (String)
     */
    public static String storeGoods(String uid, String brandId) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act is "goods_list", a companion to "brand_list" and "goods_info".
            jsonParams.put("act", "goods_list");
            jsonParams.put("uid", uid);
            // brandId is sent as "brand_id". storeGoodsDetail uses "goods_id" for its own
            // identifier.
            jsonParams.put("brand_id", brandId);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param goodsId : 상품 ID
     * @return : JsonResult (String)
     */
    public static String storeGoodsDetail(String uid, String goodsId) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "goods_info" is separate from "purchase_info", which also needs encode.
            jsonParams.put("act", "goods_info");
            jsonParams.put("uid", uid);
            // goodsId is sent as "goods_id", the key storeGoodsPurchase also uses.
            jsonParams.put("goods_id", goodsId);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode : encode String
     * @param check : check
     * @param goodsId : 상품 ID
     * @return : JsonResult (String)
     */
    public static String storeGoodsPurchase(String uid, String encode, String check, String goodsId) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "purchase" carries encode, check and goods_id together.
            jsonParams.put("act", "purchase");
            jsonParams.put("uid", uid);
            jsonParams.put("encode", encode);
            // check is passed through as a String under "check", alongside the "goods_id" also
            // used by storeGoodsDetail.
            jsonParams.put("check", check);
            jsonParams.put("goods_id", goodsId);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param encode : encode String
     * @param purchaseIdx : 구매 IDX
     * @return : JsonResult (String)
     */
    public static String storeCouponDetail(String uid, String encode, String purchaseIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "purchase_info" takes the purchase index, not a goods id.
            jsonParams.put("act", "purchase_info");
            jsonParams.put("uid", uid);
            jsonParams.put("encode", encode);
            // purchaseIdx is sent as "purchase_idx" together with the encode member.
            jsonParams.put("purchase_idx", purchaseIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param type : type
     * @return : JsonResult (String)
     */
    public static String saveOrder(String uid, String type) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "order" sends only uid and type.
            jsonParams.put("act", "order");
            jsonParams.put("uid", uid);
            // type goes under "type", the same key saveList uses for its request type.
            jsonParams.put("type", type);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param requestType: 리스트를 요청하는 타입
     * @return : JsonResult (String)
     */
    public static String saveList(String uid, String requestType) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "save_list" differs from "iga_list" only in name.
            jsonParams.put("act", "save_list");
            jsonParams.put("uid", uid);
            // requestType goes under "type", the same key saveOrder uses.
            jsonParams.put("type", requestType);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param requestType: 리스트를 요청하는 타입
     * @return : JsonResult (String)
     */
    public static String igaList(String uid, String requestType) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "iga_list" uses the same keys as "save_list".
            jsonParams.put("act", "iga_list");
            jsonParams.put("uid", uid);
            // The members are the same as in saveList apart from the act value.
            jsonParams.put("type", requestType);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adId: adId
     * @param idx: 광고 IDX
     * @param adKey: 광고 KEY
     * @param requestType: 요청 타입
     * @param resCode: 요청 결과 값
     * @return : JsonResult (String)
     */
    public static String saveReq(String uid, String adId, String idx, String adKey, String requestType, String resCode) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "save_req" carries six members, more than any other save request.
            jsonParams.put("act", "save_req");
            jsonParams.put("uid", uid);
            // These members are renamed on the wire: idx becomes "item_idx", requestType
            // "price_type" and resCode "item_result". adId goes under "adid", the key
            // linkInstallEvent also uses.
            jsonParams.put("adid", adId);
            jsonParams.put("item_idx", idx);
            jsonParams.put("ad_key", adKey);
            jsonParams.put("price_type", requestType);
            jsonParams.put("item_result", resCode);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param adIdx: advertisement index
     * @return : JsonResult (String)
     */
    public static String reviewEvent(String uid, String adIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "review_state" is the only one using "review_idx".
            jsonParams.put("act", "review_state");
            jsonParams.put("uid", uid);
            // The index goes under "review_idx", not the "evidx" key the other event requests use.
            jsonParams.put("review_idx", adIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param gameTab : 게임 탭 번호
     * @param boardIdx : 보드 IDX
     * @return : JsonResult (String)
     */
    public static String infoPickBoard(String uid, int gameTab, String boardIdx) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "pick_board" uses the same two index keys as pick.
            jsonParams.put("act", "pick_board");
            jsonParams.put("uid", uid);
            // gameTab is an int, so "game_tab" is written as a JSON number, while "p_idx" stays a
            // JSON string. In this method gameTab fills game_tab and boardIdx fills p_idx.
            jsonParams.put("game_tab", gameTab);
            jsonParams.put("p_idx", boardIdx);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @param boardIdx : 게임 번호 String
     * @param gameTab : 게임 탭
     * @param cardNo : 카드 번호 String
     * @return : JsonResult (String)
     */
    public static String selectPickBoard(String uid, String boardIdx, int gameTab, String cardNo) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // The act "pick" is paired with "pick_board" in infoPickBoard.
            jsonParams.put("act", "pick");
            jsonParams.put("uid", uid);
            // The argument order differs from infoPickBoard. Here the String boardIdx fills "p_idx"
            // and the int gameTab fills "game_tab". For example, selectPickBoard("u1", "7", 2,
            // "3") yields uid "u1", p_idx "7", game_tab 2 and no "3".
            jsonParams.put("p_idx", boardIdx);
            jsonParams.put("game_tab", gameTab);
            jsonParams.put("no", cardNo);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param uid: uid
     * @return : JsonResult (String)
     */
    public static String gameList(String uid) {
        String jsonResult = "";

        try {
            JSONObject jsonParams = new JSONObject();
            // Only uid is sent, under act "game_list".
            jsonParams.put("act", "game_list");
            jsonParams.put("uid", uid);

            jsonResult = jsonParams.toString();
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return jsonResult;
    }
}
