package prj.iyinghun.platform.sdk.common;

public class Constants {
	public static final String TAG = "YINGHUN";// 输出Tag
	public static final int INTERNAL_ERROR = 240;// 内部错误
	public static final int NET_WORK_REQUEST_FAIL = 241;// 服务器交互失败
	/**
	 * Evaluates to 225, written as an offset below 255.
	 */
	public static final int REQ_RETRY = 255-30;//失败重试

	//登录回调返回码
	public static final class User {
		public static final int LOGIN_SUCCESS = 0;// 登录流程成功
		public static final int LOGIN_FAIL = 1;// 登录失败
		public static final int LOGIN_CANCEL = 2;// 用户取消
		public static final int LOGIN_INPROGRESS = 3;//正在登录中
		public static final int NO_NETWORK = 4;//无网络
		public static final int SWITCH_ACCOUNT = 5;//切换账号
		public static final int LOGOUT = 6;//注销
		public static final int LOGIN_RSP_SUCCESS = 7;// 服务器返回成功
		public static final int LOGIN_RSP_FAIL = 8;// 服务器返回失败
		//退出游戏用户操作
		public static final int QUIT_GAME = 27;// 退出游戏
		public static final int NO_QUIT_VIEW = 28;//还有其它的退出页面
		public static final int LOGOUT_SUCCESS = 21;// 注销成功
		public static final int LOGOUT_FAIL = 22;// 注销失败
		/**
		 * Same name as the outer NET_WORK_REQUEST_FAIL but a different value (170 vs 241), so
		 * always qualify with User.
		 */
		public static final int NET_WORK_REQUEST_FAIL = 170;//网络异常或请求失败
		public static final int BINDED_TEL = 35;// 已绑定手机号
		public static final int NO_BIND_TEL = 34;// 无绑定手机号
		public static final int BIND_TEL_SUCCESS = 32;//绑定手机号成功
		public static final int BIND_TEL_FAIL = 33;//绑定手机号失败
		public static final int REAL_NAME_SUCCESS = 36;// 实名认证成功
		public static final int REAL_NAME_FAIL = 37;// 实名认证失败
		public static final int REAL_NAME = 38;// 已实名认证
		public static final int NO_REAL_NAME = 39;// 未实名认证
	}

	// 支付回调返回码
	public static final class Buy {
		/**
		 * These values overlap User codes (32 to 37 are also the phone-binding and real-name
		 * results), so a code only has meaning together with the call it answers.
		 */
		public static final int BUY_SUCCESS = 32;//支付成功
		public static final int BUY_FAIL = 33;//支付失败
		public static final int BUY_CANCEL = 34;//支付取消
		public static final int BUY_INPROGRESS = 35;//正在支付中
		public static final int BUY_NET_WORK_ERROR = 36;//支付网络异常
		public static final int BUY_UNKNOWN = 37;//未知状态异常
		public static final String PAY_TYPE = "type";//支付类型
		public static final String ORDER = "order";//支付订单号
		public static final String MSG = "msg";		//消息集合
		public static final int GET_ORDER_SUCCESS = 38;//成功返回订单号
		public static final int GET_ORDER_FAIL = 39;//订单号无返回
		public static final int OPEN_BUY = 48;//监听支付
		public static final int CLOSE_BUY = 49;//关闭监听支付
	}

	// 初始化回调返回码
	public static final class Init {
		public static final int INIT_OK = 64; // 初始化成功

		public static final int INIT_FAIL = 65; // 初始化失败
	}

	/**
	 * A non-static inner class, so every member here must stay a compile-time constant to keep
	 * static declarations legal before Java 16.
	 */
	public class Server {
		public static final int NO_OPEN_SERVICE = 1;//未开通服务
		/**
		 * Values of the server's switch field, not callback codes. CLOSE_BUY shares 0 with
		 * ENTER_GAME and OPEN_BUY shares 1 with NO_OPEN_SERVICE, so read them by field.
		 */
		public static final int CLOSE_BUY = 0;//关闭支付功能
		public static final int OPEN_BUY = 1;//拉取支付功能
		public static final int UPDATE_GAME = 2;//游戏更新
		public static final int ENTER_GAME = 0;//进入游戏

		public final static String RET_CODE = "ret";//服务器相应的返回码
		public static final String MSG = "msg";//服务器相应的返回数据
		public final static int CODE_OK = 0;//成功返回码
		public final static int CODE_FAIL = 1;//失败返回码
		public static final String ORDER_ID = "orderId";//订单号
		public static final String CONTENT = "content";//订单内容
		public static final String YH_NOTIFY_URL = "notifyUrl";//异步回调
		public static final String SWITCH = "switch";//支付开关
		public static final String SIGN = "sign";//签名参数
	}
}
