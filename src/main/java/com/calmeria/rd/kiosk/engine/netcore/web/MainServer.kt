/*
 * Runs an Android service that, on each start command, rewrites a USB allow-list file and, the
 * first time only, starts an embedded Netty HTTPS server on port 8443 with a keystore loaded from
 * a raw resource. Companion helpers read text files and walk directory trees into FilePath
 * records, which the /versions route turns into a sorted JSON map, while /files streams one file
 * under /sdcard. Both routes need the basic-auth provider "hashauth"; the root route answers
 * without credentials.
 */
package com.calmeria.rd.kiosk.engine.netcore.web

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Base64
import android.util.Log
import com.calmeria.rd.kiosk.engine.netcore.R
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer
import io.ktor.application.call
import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authenticate
import io.ktor.auth.basic
import io.ktor.features.ContentNegotiation
import io.ktor.features.DefaultHeaders
import io.ktor.gson.gson
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.response.respond
import io.ktor.response.respondFile
import io.ktor.response.respondText
import io.ktor.routing.get
import io.ktor.routing.routing
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.websocket.WebSockets
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Service */
class MainServer : Service() {
	companion object {
		/** appTag */
		val TAG: String = "NETCORE/WEB"
		/**
		 * Returns the text "(null)" for a null path; otherwise reads the whole file as UTF-8, so a
		 * missing or unreadable file throws instead of returning.
		 */
		fun ReadTextFromFile(path: String?): String {
			if (path == null) {
				Log.w(TAG, "MainServer.readTextFromFile(Null)")
				return "(null)"
			}
			return File(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
		}
		/**
		 * Recurses depth-first and adds every file whose path ends with ext, named by the file
		 * name with each occurrence of ext removed and upper-cased, e.g. "brew.info" with ".info"
		 * becomes "BREW". A directory whose listing is null is skipped.
		 */
		fun ListFiles(directory: File, result: MutableList<FilePath>, ext: String) {
			directory.listFiles()?.forEach {
				it?.let {
					if (it.isDirectory) {
						ListFiles(it, result, ext)
					} else {
						if (ext != null) {
							if (it.absolutePath.endsWith(ext)) {
								result.add(FilePath(
									it.name.replace(ext,"")
										.uppercase(),
									it.absolutePath, it.lastModified()))
							}
						} else {
							result.add(FilePath(it.name, it.absolutePath, it.lastModified()))
						}
					}
				}
			}
		}
		fun ListFilesPrefix(directory: File, result: MutableList<FilePath>, prefix: String) {
			directory.listFiles()?.forEach {
				it?.let {
					if (it.isDirectory) {
						ListFilesPrefix(it, result, prefix)
					} else {
						if (prefix != null) {
							// The prefix is matched against the directory being walked at that
							// level, not the starting directory, so in each directory only files
							// whose names start with prefix are added.
							if (it.absolutePath.startsWith(directory.absolutePath + "/" + prefix)) {
								result.add(FilePath(it.name, it.absolutePath, it.lastModified()))
							}
						}
					}
				}
			}
		}
		@JvmStatic
		fun ReadTextFromFileX(s: String): String {
			return ReadTextFromFile(s)
		}
		@JvmStatic
		fun isFileExists(s: String): Boolean {
			return File(s).exists()
		}
		@JvmStatic
		fun DeleteFile(s: String): Boolean {
			return File(s).delete()
		}
	}
	data class FilePath(
		var name: String = "",
		var path: String = "",
		var lastModified: Long,
	)
	override fun onBind(intent: Intent): IBinder {
		throw UnsupportedOperationException("Not yet implemented")
	}
	fun StartService() {
	}
	@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
	fun createSignature(data: String, key: String): String {
		val hmacSha512 = Mac.getInstance("HmacSHA512")
		val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA512")
		hmacSha512.init(secretKey)
		// The HMAC-SHA512 digest is 64 bytes, which gives 86 Base64 characters without padding or
		// line breaks; key and data are encoded with the platform default charset.
		return String(Base64.encode(hmacSha512.doFinal(data.toByteArray()), Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
	}
	fun WriteToFile(path: String?, text: String?) {
		val myExternalFile = File(path)
		try {
			FileOutputStream(myExternalFile).use { it.write(text?.toByteArray(Charsets.UTF_8)) }
		} catch (e: IOException) {
			Log.e(StatServer.test.TAG, "WriteToFile", e)
		}
	}
	/** ready */ var ready: Int = 0
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		try {
			Log.d(TAG, "USB? => ID+CAM")
			// USB devices allowed, one vendor:product id per line
			WriteToFile(
				"/sdcard/usb.rules",
				"0bda:2131\r\n0bda:0567\r\n072f:b100\r\n10c4:ea60\r\n0403:6015\r\n067b:23a3\r\n1a86:7523\r\n2fb8:21de\r\n2894:0005\r\n03eb:6133\r\n"
			)
			Log.d(TAG, "WEB? => Ready $ready")
			// ready belongs to this service instance, so later start commands still rewrite the
			// rules file but start no second server; it is set before the server is built, so a
			// failure below is not retried on later commands.
			if (ready != 0) return START_STICKY
			ready = 1
			val f = resources.openRawResource(R.raw.cert2030)
			val alias = "certificateAdmin"
			val pass = "<keystore-password>"
			val keystore = KeyStore.getInstance(KeyStore.getDefaultType())
			// use closes the raw resource stream once the keystore has been loaded with pass.
			f.use { keystore.load(it, pass.toCharArray()) }
			val env = applicationEngineEnvironment {
				sslConnector(
					keyStore = keystore,
					keyAlias = alias,
					keyStorePassword = { "".toCharArray() },
					privateKeyPassword = { pass.toCharArray() }
				) {
					port = 8443
					module {
						install(ContentNegotiation) {
							gson {
								setPrettyPrinting()
							}
						}
						install(WebSockets) {
							maxFrameSize = Long.MAX_VALUE
							masking = false
						}
						install(DefaultHeaders) {
							header("X-Developer", "Pebble")
						}
						install(Authentication) {
							basic("hashauth") {
								realm = "Pebble Server"
								validate {
									// Any other name or password yields null, and the request
									// fails authentication.
									if (it.name == "linaro" && it.password == "<auth-password>") {
										/*
										 * this name will be added to "p: list<principal>" => principal.name
										 */
										Log.d(TAG, "Call 'hashauth' with linaro.")
										UserIdPrincipal(it.name)
									} else null
								}
							}
						}
						routing {
							authenticate("hashauth") {
								get("/files") {
									val path = context.request.queryParameters["path"]
									// only files under /sdcard are served
									val file = File(path).absoluteFile.normalize()
									// normalize removes ".." segments first, so /sdcard/../data/x
									// becomes /data/x and is refused; startsWith compares whole
									// path components, so /sdcardX does not match.
									if (!file.startsWith(File("/sdcard"))) {
										call.respond(HttpStatusCode.Forbidden)
										return@get
									}
									call.respondFile(file)
								}
								get("/versions") {
									val files: ArrayList<FilePath> = ArrayList()
									ListFiles(File("/sdcard/coffeevending/version/"), files, ".info")
									// Keys are the upper-cased .info names plus APP-BREW and
									// APP-XML, and values are the file contents.
									var jsonRF: Map<String, String?> = emptyMap<String, String?>()
									try {
										files.forEach {
											jsonRF = jsonRF.plus(mapOf(it.name to ReadTextFromFile(it.path)))
										}
										jsonRF = jsonRF.plus(mapOf("APP-BREW" to ReadTextFromFile("/sdcard/brew_app_version")))
										jsonRF = jsonRF.plus(mapOf("APP-XML" to ReadTextFromFile("/sdcard/xml_app_version")))
										jsonRF = jsonRF.toSortedMap()
									} catch (e: Exception) {
										e.printStackTrace()
									}
									call.respond(message = jsonRF)
								}
							}
							get("/") {
								// This route sits outside authenticate, so it answers without
								// credentials.
								call.respondText("'Pebble's little penguin in Arctic.' - Q7", ContentType.Text.Plain)
							}
						}
					}
				}
			}
			// start(false) returns without blocking, so onStartCommand can return while Netty
			// keeps serving.
			embeddedServer(Netty, env).start(false)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return START_STICKY
	}

	override fun onDestroy() {
		super.onDestroy()
	}
}
