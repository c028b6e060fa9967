/*
 * 替身（stand-in）：新浪支付托管网关（渠道 3010）的小型 HTTP 服务，供本地运行与测试，不是真实网关。
 * 以表单字段（UTF-8）收发：请求含 service、request_no 及各参数，应答含 response_code
 * （受理为 APPLY_SUCCESS，否则为错误码）、response_message 与接口自己的字段。
 * 状态（账户、充值/提现订单、托管交易、绑定信息、批量）启动时从数据文件读入，只存于内存。
 * 启动：java gateway.SinaPayGateway [端口，默认 8090] [数据文件，默认类路径 gateway/sinapay-state.txt]
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SinaPayGateway {
	/** 网关拒绝请求时的错误码与说明 */
	static class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** 账户：余额与冻结金额 */
	static class Account {
		BigDecimal balance;
		BigDecimal frozen;
	}

	/** 充值、提现订单或托管交易 */
	static class Order {
		String id, kind, user, status, direction = "R", date = "", time = "";
		BigDecimal amount;
		int sn;
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, String> tickets = new HashMap<>();
	private final HashSet<String> bound = new HashSet<>();
	private final Map<String, String[]> batches = new HashMap<>();
	private int tradeCount = 0;
	private final HttpServer server;

	public SinaPayGateway(int port, InputStream data) throws Exception {
		load(data);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		InputStream data = args.length > 1 ? new FileInputStream(args[1])
				: SinaPayGateway.class.getResourceAsStream("/gateway/sinapay-state.txt");
		new SinaPayGateway(port, data);
		System.out.println("新浪支付网关替身已启动: http://localhost:" + port + "/gateway");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 每行一项：account 用户 余额 冻结；deposit|withdraw|trade 编号 用户 金额 状态；bound 用户 */
	private void load(InputStream data) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) continue;
			if ("account".equals(f[0])) {
				Account account = new Account();
				account.balance = new BigDecimal(f[2]);
				account.frozen = new BigDecimal(f[3]);
				accounts.put(f[1], account);
			} else if ("bound".equals(f[0])) {
				bound.add(f[1]);
			} else {
				addOrder(f[0], f[1], f[2], new BigDecimal(f[3]), f[4]);
			}
		}
	}

	private Order addOrder(String kind, String id, String user, BigDecimal amount, String status) {
		Order order = new Order();
		order.kind = kind;
		order.id = id;
		order.user = user;
		order.amount = amount;
		order.status = status;
		orders.put(id, order);
		return order;
	}

	private void handle(HttpExchange exchange) {
		try (exchange) {
			Map<String, String> request = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					request.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
			Map<String, String> answer = new LinkedHashMap<>();
			try {
				answer.put("response_code", "APPLY_SUCCESS");
				answer.put("response_message", "受理成功");
				synchronized (this) {
					answer(request, answer);
				}
			} catch (Refused refused) {
				answer.clear();
				answer.put("response_code", refused.code);
				answer.put("response_message", refused.getMessage());
			}
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : answer.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answer(Map<String, String> req, Map<String, String> answer) throws Refused {
		String service = String.valueOf(req.get("service"));
		switch (service) {
		case "新浪_查询余额": {
			Account account = account(req);
			answer.put("balance", account.balance.toPlainString());
			answer.put("available_balance", account.balance.subtract(account.frozen).toPlainString());
			break;
		}
		case "新浪_托管代收":
		case "新浪_冻结资金": {
			Account account = account(req);
			BigDecimal amount = amount(req, "AMOUNT");
			if (account.balance.subtract(account.frozen).compareTo(amount) < 0)
				throw new Refused("BALANCE_NOT_ENOUGH", "可用余额不足");
			if ("新浪_冻结资金".equals(service)) {
				account.frozen = account.frozen.add(amount);
				break;
			}
			account.balance = account.balance.subtract(amount);
			answer.put("trade_status", trade(req, "R", amount).status);
			break;
		}
		case "新浪_托管代付": {
			Account account = account(req);
			BigDecimal amount = amount(req, "AMOUNT");
			account.balance = account.balance.add(amount);
			answer.put("trade_status", trade(req, "P", amount).status);
			break;
		}
		case "新浪_查询支付结果": {
			Order order = order(req.get("LOGID"), null);
			String status = order.status;
			if (!"deposit".equals(order.kind) && !"withdraw".equals(order.kind))
				status = "TRADE_FINISHED".equals(status) ? "SUCCESS"
						: "WAIT_PAY".equals(status) || "PAY_FINISHED".equals(status) ? "PROCESSING" : "FAILED";
			answer.put("pay_status", status);
			break;
		}
		case "新浪_查询充值":
			answer.put("deposit_list", record(order(req.get("LOGID"), "deposit")));
			break;
		case "新浪_查询提现":
			answer.put("withdraw_list", record(order(req.get("LOGID"), "withdraw")));
			break;
		case "新浪_查询托管交易": {
			if (req.get("LOGID") != null) {
				answer.put("trade_list", record(order(req.get("LOGID"), "trade")));
				break;
			}
			List<String> records = new ArrayList<>();
			for (Order order : orders.values()) {
				if ("trade".equals(order.kind) && !order.date.isEmpty() && order.date.compareTo(req.get("BEGINDATE")) >= 0
						&& order.date.compareTo(req.get("ENDDATE")) <= 0)
					records.add(record(order));
			}
			answer.put("trade_list", String.join("|", records));
			break;
		}
		case "新浪_对账单": {
			// 编号^金额^状态^网关序号^方向（R 代收，P 代付）^用户^时间
			List<String> records = new ArrayList<>();
			for (Order order : orders.values()) {
				if ("trade".equals(order.kind) && order.date.equals(req.get("QUERYDATE")))
					records.add(record(order) + "^" + order.sn + "^" + order.direction + "^" + order.user + "^" + order.time);
			}
			answer.put("statement_list", String.join("|", records));
			break;
		}
		case "新浪_绑定银行卡": {
			account(req);
			String ticket = "TK" + req.get("request_no");
			tickets.put(ticket, "CARD" + req.get("request_no"));
			answer.put("ticket", ticket);
			answer.put("card_id", tickets.get(ticket));
			answer.put("is_verified", "N");
			break;
		}
		case "新浪_绑定银行卡推进": {
			String card = tickets.get(String.valueOf(req.get("TICKET")));
			if (card == null || req.get("VALIDCODE") == null || req.get("VALIDCODE").isEmpty())
				throw new Refused("TICKET_INVALID", "推进票据无效或验证码为空");
			tickets.remove(req.get("TICKET"));
			answer.put("card_id", card);
			break;
		}
		case "新浪_绑定认证信息":
			account(req);
			if (!bound.add(req.get("USERID")))
				throw new Refused("ALREADY_BOUND", "用户已绑定认证信息");
			break;
		case "新浪_解绑认证信息":
			if (!bound.remove(req.get("USERID")))
				throw new Refused("NOT_BOUND", "用户未绑定认证信息");
			break;
		case "新浪_充值回调": {
			Order order = order(req.get("outer_trade_no"), "deposit");
			if (order.amount.compareTo(amount(req, "deposit_amount")) != 0)
				throw new Refused("AMOUNT_NOT_MATCH", "充值金额不符");
			break;
		}
		case "新浪_批量代扣":
			batches.put(req.get("request_no"), new String[] { req.get("SERIALNO"), req.get("TOTALNUMBER") });
			break;
		case "新浪_批量代扣查询": {
			String[] batch = batches.get(String.valueOf(req.get("LOGID")));
			if (batch == null)
				throw new Refused("BATCH_NOT_EXIST", "批量[" + req.get("LOGID") + "]不存在");
			// 订单号为批量流水号加 0000 起的 4 位序号；发送时只有总额，故每笔金额留空
			List<String> records = new ArrayList<>();
			for (int i = 0; i < Integer.parseInt(batch[1]); i++)
				records.add(batch[0] + String.format("%04d", i) + "^^SUCCESS");
			answer.put("batch_list", String.join("|", records));
			break;
		}
		default:
			throw new Refused("SERVICE_NOT_EXIST", "接口[" + service + "]不存在");
		}
	}

	private Account account(Map<String, String> req) throws Refused {
		Account account = accounts.get(String.valueOf(req.get("USERID")));
		if (account == null)
			throw new Refused("USER_NOT_EXIST", "用户[" + req.get("USERID") + "]不存在");
		return account;
	}

	private BigDecimal amount(Map<String, String> req, String name) throws Refused {
		try {
			return new BigDecimal(req.get(name));
		} catch (Exception e) {
			throw new Refused("PARAMETER_INVALID", "金额[" + req.get(name) + "]不正确");
		}
	}

	/** kind 为 null 时订单与交易都查 */
	private Order order(String id, String kind) throws Refused {
		Order order = orders.get(String.valueOf(id));
		if (order == null || (kind != null && !kind.equals(order.kind)))
			throw new Refused("ORDER_NOT_EXIST", "订单[" + id + "]不存在");
		return order;
	}

	private Order trade(Map<String, String> req, String direction, BigDecimal amount) {
		Order trade = addOrder("trade", req.get("request_no"), req.get("USERID"), amount, "TRADE_FINISHED");
		trade.sn = ++tradeCount;
		trade.date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		trade.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		trade.direction = direction;
		return trade;
	}

	/** 编号^金额^状态 */
	private static String record(Order order) {
		return order.id + "^" + order.amount.toPlainString() + "^" + order.status;
	}
}
