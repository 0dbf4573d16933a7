package com.sa.apps.silk

import java.io.File
import java.net.Socket

/** Starts the backend stand-in (stubs/backend) once per JVM on the port the build sets, unless it already runs. */
object BackendServer {
    val port: Int = System.getProperty("backend.port", "18080").toInt()

    @Synchronized
    fun ensureStarted() {
        if (listening()) return
        val process = ProcessBuilder("java", File("stubs/backend/Backend.java").absolutePath, port.toString())
            .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(300) {
            if (listening()) return
            Thread.sleep(100)
        }
        error("backend stand-in did not start, see target/backend.log")
    }

    private fun listening() = try {
        Socket("127.0.0.1", port).close(); true
    } catch (e: Exception) {
        false
    }
}
