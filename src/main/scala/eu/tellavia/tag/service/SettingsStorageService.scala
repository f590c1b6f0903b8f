/*
 * Loads tag settings from a hidden file in a base directory, parses them as JSON with lift-json,
 * and falls back to defaults.
 */
package eu.tellavia.tag.service

import java.nio.file.Path

import net.liftweb.json
import net.liftweb.json.{DefaultFormats, Formats}

class SettingsStorageService(fs: FileSystemService) {
  implicit val formats: Formats = DefaultFormats

  def settingsStorageFile(baseDir: Path): Path = baseDir.resolve(".tagsettings")

  def readSettings(baseDir: Path): TagSettings = {
    // A missing or unreadable file, malformed JSON, or JSON that does not fit TagSettings each
    // gives None here, so the caller gets the defaults instead of an error.
    val loadedSettings: Option[TagSettings] = for {
      settingsStr <- fs.readFileString(settingsStorageFile(baseDir)).toOption
      settingsJson <- json.parseOpt(settingsStr)
      settings <- json.Extraction.extractOpt[TagSettings](settingsJson)
    } yield settings

    loadedSettings.getOrElse(TagSettings.default)
  }
}
