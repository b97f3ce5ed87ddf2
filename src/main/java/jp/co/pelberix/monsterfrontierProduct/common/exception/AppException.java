/*
 * Checked exception that carries an optional message describing where an error occurred, so
 * callers must declare or catch it.
 */
package jp.co.pelberix.monsterfrontierProduct.common.exception;

/**
 * エラーが発生したときに投げるクラス。 コンストラクタ操作で{@link String}を受け取る。
 */
public class AppException extends Exception {

	/**
	 * メッセージなしで生成する。
	 */
	public AppException() {}

	/**
	 * エラーが発生した場所の情報を設定する。
	 * 
	 * @param message
	 *            エラーが発生した場所の情報
	 */
	public AppException(final String message) {
		super(message);
	}

}
