/*
 * Provides the program's disk access: it lists the regular files under a folder tree and reads or
 * writes whole files as UTF-8 text, returning read and write failures as Try.
 */
package eu.tellavia.tag.service

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}

import scala.collection.JavaConverters._
import scala.util.Try

class FileSystemService {
  def scanBaseDirectory(baseDir: Path): Seq[Path] = {
    val walk = Files.walk(baseDir)
    // The walk recurses and includes baseDir itself, so directories are filtered out; any walk
    // error is thrown rather than returned, and finally closes the stream either way.
    try walk.collect(java.util.stream.Collectors.toList[Path]).asScala.toVector.filterNot(Files.isDirectory(_))
    finally walk.close()
  }

  def readFileString(path: Path): Try[String] = Try {
    new String(Files.readAllBytes(path), StandardCharsets.UTF_8)
  }

  def writeFileString(path: Path, data: String): Try[Unit] = Try {
    Files.write(path, data.getBytes(StandardCharsets.UTF_8))
    ()
  }
}
