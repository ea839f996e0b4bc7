// Part of the backend stand-in for the tests and the start (stubs/server): the actions every part
// uses. sendcode stands in for the SMS service: it makes a code, keeps it (BackendServer.lastCode)
// and prints it instead of sending it. uploadimg keeps an uploaded image and answers its URL.
package backend;

import static backend.Reply.fail;
import static backend.Reply.ok;

import java.util.Map;

final class CoreActions {

	private CoreActions() {
	}

	static void register(Map<String, Action> m) {
		m.put("sendcode", CoreActions::sendcode);
		m.put("uploadimg", CoreActions::uploadimg);
	}

	// 短信验证码：mobile；答 VerificationCode（veriycode），app 拿它与用户输入的比较
	static Object sendcode(Req r) {
		if (!r.has("mobile")) {
			return fail("手机号不能为空");
		}
		String code = r.db.newCode(r.str("mobile"));
		System.out.println("[backend] 短信验证码 " + r.str("mobile") + ": " + code);
		return ok("验证码已发送", Rec.of("veriycode", code));
	}

	// 上传图片：dir（shop、share、image...）与文件 imgFile；答 ImgUrl（imageurl）
	static Object uploadimg(Req r) {
		Req.Upload f = r.file("imgFile");
		if (f == null || f.data.length == 0) {
			return fail("请选择要上传的图片");
		}
		return ok("上传成功", Rec.of("imageurl", r.db.storeImage(r.str("dir"), f.filename, f.data)));
	}
}
