/*
 * Reads and writes one object of type T as JSON, using an ordered list of candidate file paths.
 * The constructor fills that list from the working directory and then the home directory, and
 * addLiteralPath can put further paths at the front. load tries each candidate in order and
 * deserializes the first regular file that is both readable and writable. save and
 * testFolderPermissions only ever use the first candidate, so the file that is written can differ
 * from the one that was read.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskLoaderUtil<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(DiskLoaderUtil.class);

  private static final String ACTION_READ = "READ";
  private static final String ACTION_WRITE = "WRITE";

  /**
   * Order matters here: index 0 is the save target and the first path tried by load.
   */
  private final List<String> possibleLocations = Lists.newArrayList();

  private final String propertiesDirName;
  private final String propertiesFileName;
  private final Class<T> clazz;

  private DiskLoaderUtil(Builder<T> builder) {
    this.propertiesDirName = builder.propertiesDirName;
    this.propertiesFileName = builder.propertiesFileName;
    this.clazz = builder.clazz;

    // init runs inside the constructor, so the builder fields must be set before build();
    // String.format renders a null name as the text "null".
    init();
  }

  /**
   * Inserting at index 0 means the most recently added path wins, both for loading and as the save
   * target.
   */
  public void addLiteralPath(String path) {
    possibleLocations.add(0, path);
  }

  /**
   * If no path is added afterwards, load throws IOException and save and testFolderPermissions
   * silently do nothing.
   */
  public void clearPossibleLocations() {
    possibleLocations.clear();
  }

  /**
   * Every failure is wrapped in an IOException, including the RuntimeException thrown when no
   * candidate qualifies and any Gson parse error.
   */
  public T load() throws IOException {
    try (FileReader fileReader = getFirstValidPropertiesFileAsReader()) {
      return new Gson().fromJson(fileReader, this.clazz);
    } catch (Exception e) {
      throw new IOException("Can't load properties", e);
    }
  }

  /**
   * Checks only the parent folder of the first candidate and creates it if it is missing; problems
   * are logged as a warning and raise the kernel's CONFIG_PERMISSIONS_ERROR flag, not thrown.
   */
  public void testFolderPermissions() {
    try {
      if (!this.possibleLocations.isEmpty()) {
        String location = possibleLocations.get(0);
        Path parent = Path.of(location).getParent();
        Files.createDirectories(parent);
        if (!Files.isWritable(parent)) {
          throw new IOException("Can't write to folder " + parent);
        }
      }
    } catch (IOException e) {
      LOGGER.warn("Config folder cannot be written to! Please fix your permissions!", e);
      Kernel.INSTANCE.enableFlag(Flag.CONFIG_PERMISSIONS_ERROR);
    }
  }

  /**
   * A null instance or an empty location list is a no-op; otherwise the first candidate is
   * overwritten with pretty-printed JSON.
   */
  public void save(T instance) throws IOException {
    if (instance != null && !this.possibleLocations.isEmpty()) {
      String location = this.possibleLocations.get(0);
      // An IOException from directory creation propagates unwrapped, because it sits outside the
      // try block.
      Files.createDirectories(Path.of(location).getParent());
      try (FileWriter fileWriter = new FileWriter(location)) {
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(instance);
        fileWriter.write(json);
      } catch (Exception e) {
        throw new IOException("Can't save properties", e);
      }
    }
  }

  private void init() {
    // The working directory is added before home, so a file there takes precedence.
    this.possibleLocations.addAll(buildPath(System.getProperty("user.dir")));
    this.possibleLocations.addAll(buildPath(System.getProperty("user.home")));
  }

  /**
   * With dir "config", file "installation-id.json" and prefix "/opt/app", this gives
   * "/opt/app/.config/installation-id.json" first and then "/opt/app/config/installation-id.json".
   */
  private List<String> buildPath(String dirPrefix) {
    List<String> paths = Lists.newArrayList();
    paths.add(String.format("%s/.%s/%s", dirPrefix, this.propertiesDirName, this.propertiesFileName));
    paths.add(String.format("%s/%s/%s", dirPrefix, this.propertiesDirName, this.propertiesFileName));
    return paths;
  }

  private FileReader getFirstValidPropertiesFileAsReader() throws FileNotFoundException {
    // The stream is lazy and findFirst stops at the first match, so locations after the match are
    // never probed or logged.
    String location = this.possibleLocations.stream()
        .filter(this::fileExists)
        .filter(this::fileIsUsable)
        .findFirst()
        .orElseThrow(() -> new RuntimeException("Cannot find any valid properties file!"));

    LOGGER.info("Found properties file at '{}'", location);
    return new FileReader(location);
  }

  private boolean fileExists(String file) {
    LOGGER.info("Trying properties file location at '{}'...", file);
    return Files.isRegularFile(Paths.get(file));
  }

  /**
   * Both checks run and log before returning, so a file lacking both permissions produces two
   * warnings and is skipped even though only reading is needed.
   */
  private boolean fileIsUsable(String file) {
    Path path = Paths.get(file);

    boolean readable = Files.isReadable(path);
    boolean writable = Files.isWritable(path);

    testFileConditionAndLogWarningIfNeeded(file, readable, ACTION_READ);
    testFileConditionAndLogWarningIfNeeded(file, writable, ACTION_WRITE);

    return readable && writable;
  }

  private void testFileConditionAndLogWarningIfNeeded(String file, boolean wantedCondition, String action) {
    if (!wantedCondition) {
      LOGGER.warn("Action '{}' failed on file '{}'! Please fix your permissions!", action, file);
    }
  }

  public static <T> Builder<T> newBuilder() {
    return new Builder<>();
  }


  public static final class Builder<T> {
    private String propertiesDirName;
    private String propertiesFileName;
    private Class<T> clazz;

    private Builder() {
    }

    public Builder<T> withPropertiesDirName(String val) {
      propertiesDirName = val;
      return this;
    }

    public Builder<T> withPropertiesFileName(String val) {
      propertiesFileName = val;
      return this;
    }

    public Builder<T> withClass(Class<T> val) {
      clazz = val;
      return this;
    }

    public DiskLoaderUtil<T> build() {
      return new DiskLoaderUtil<T>(this);
    }
  }
}
